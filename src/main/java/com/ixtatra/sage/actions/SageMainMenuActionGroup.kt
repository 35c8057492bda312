/*
 * Action group that is shown and enabled only in the main menu. Any other place, such as a toolbar
 * or a popup, hides it.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class SageMainMenuActionGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = e.place == ActionPlaces.MAIN_MENU
    }
}
