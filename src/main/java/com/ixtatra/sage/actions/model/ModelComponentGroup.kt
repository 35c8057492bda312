/*
 * Shows its action group in any place other than the main menu, and there only when the selected
 * file is named model or lies directly in a folder named model.
 */
package com.ixtatra.sage.actions.model

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import icons.SageIcons

class ModelComponentGroup: DefaultActionGroup() {

  override fun update(e: AnActionEvent) {
    val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
    val showEntryActionGroup = if (e.place != ActionPlaces.MAIN_MENU) {
      // With no selected file, both checks compare null to model and give false, so the group is
      // hidden.
      selectedFile?.name.equals("model") ||
          selectedFile?.parent?.name.equals("model")
    } else {
      false
    }
    e.presentation.isEnabledAndVisible = showEntryActionGroup
    e.presentation.icon = SageIcons.APP_ICON
  }
}
