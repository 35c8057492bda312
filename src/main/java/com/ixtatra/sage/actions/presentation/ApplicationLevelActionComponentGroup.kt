/*
 * Decides whether the top-level app action group appears. It is hidden in the main menu, and
 * elsewhere it is shown if any of three folder tests passes for the selected file. Each test reads
 * only the name of the file or of its parent, so visibility depends on those two names and not on
 * deeper ancestors.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import icons.SageIcons

class ApplicationLevelActionComponentGroup: DefaultActionGroup() {

  override fun update(e: AnActionEvent) {
    val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)

    val enableApplicationActionGroup = if (e.place != ActionPlaces.MAIN_MENU) {
      // Any file directly inside apps qualifies, for example apps/shop, but the apps folder itself
      // does not.
      selectedFile?.parent?.name.equals("apps")
    } else {
      false
    }

    val enablePresentationActionGroup =
      if (e.place != ActionPlaces.MAIN_MENU) {
        selectedFile?.name.equals("presentation") ||
            selectedFile?.parent?.name.equals("presentation")
      } else {
        false
      }

    val enableModelActionGroup =
      if (e.place != ActionPlaces.MAIN_MENU) {
        selectedFile?.name.equals("model") ||
            selectedFile?.parent?.name.equals("model")
      } else {
        false
      }

    e.presentation.isEnabledAndVisible = enableApplicationActionGroup || enablePresentationActionGroup || enableModelActionGroup
    e.presentation.icon = SageIcons.APP_ICON
  }
}
