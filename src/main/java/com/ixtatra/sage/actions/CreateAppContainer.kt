package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys

/** Action group shown only for the apps directory, outside the main menu. */
class CreateAppContainer : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        // Enabled and visible only outside the main menu, and only when the selected item is named
        // exactly "apps" (case-sensitive). With no selection it is hidden.
        e.presentation.setEnabledAndVisible(
                e.place != ActionPlaces.MAIN_MENU && selectedFile?.name == "apps")
    }
}
