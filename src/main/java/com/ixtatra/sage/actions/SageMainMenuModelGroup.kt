/*
 * Action group shown and enabled only in the main menu, and only when the selected virtual file is
 * named exactly "model". A null selection or any other name hides it, and the check does not test
 * whether the file is a directory.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.vfs.VirtualFile

class SageMainMenuModelGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        val selectedFile: VirtualFile? = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        val isModelFolder = selectedFile?.name == "model"
        e.presentation.isEnabledAndVisible = e.place == ActionPlaces.MAIN_MENU && isModelFolder
    }
}
