/*
 * Defines an IDE action that signs the user out of the developer site. It asks SageLogout to log
 * out, then calls SageLogoutDialog.show, which resets the session profile and clears stored tokens
 * before offering to log in again. The action is visible only while the developer access token is
 * non-blank and unexpired.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import javax.swing.JOptionPane

class SageLogoutAction : BaseSageAuthenticatedAction("Log out of Workday Extend") {
    override fun getActionErrorTitle(): String = "Error"

    private val sageLogout = SageLogout()

    override fun getMetricActionName(): String {
        return "ExtendLogout"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        sageLogout.logout()
        // show returns the index of the clicked button, so YES_OPTION (0) means the first option,
        // Log In.
        val selection = SageLogoutDialog.show("You've been successfully logged out of Workday Extend. Click the login button to re-authorize.")
        if (selection == JOptionPane.YES_OPTION) {
            SageLogoutDialog.openLoginPage()
        }
    }

    /**
     * Empty body, so a call to login does nothing for this action.
     */
    override fun login() {
    }

    override fun update(actionEvent: AnActionEvent) {
        val presentation = actionEvent.presentation
        // A blank token means no login at all, and an expired token is treated as logged out;
        // either one hides the action.
        val isAuthenticatedToDevSite = !AccessTokenManager.developerAccessToken.isBlank() && !AccessTokenManager.isDeveloperAccessTokenExpired()
        presentation.isVisible = isAuthenticatedToDevSite
        // The text is set only on the visible path, so a hidden action keeps its previous text.
        when {
            isAuthenticatedToDevSite -> {
                presentation.setText("Log out of Workday Extend")
            }
        }
    }
}
