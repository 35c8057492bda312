/*
 * Shows the presentation action group in any place other than the main menu, and there only when
 * the selected file is named presentation or lies directly inside a folder with that name. With no
 * selection both checks are false.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import icons.SageIcons

class PresentationComponentGroup: DefaultActionGroup() {

  override fun update(e: AnActionEvent) {
    val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
    val showEntryActionGroup = if (e.place != ActionPlaces.MAIN_MENU) {
      selectedFile?.name.equals("presentation") ||
          selectedFile?.parent?.name.equals("presentation")
    } else {
      false
    }
    e.presentation.isEnabledAndVisible = showEntryActionGroup
    e.presentation.icon = SageIcons.APP_ICON
  }
}
