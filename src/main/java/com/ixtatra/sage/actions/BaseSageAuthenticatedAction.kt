package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.auth.SageLogin
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons
import javax.swing.Icon

/**
 * Base class to add authentication to a given AnAction
 * Depending on whether we've logged in or not, it'll either run the Action (post login) or present a prompt.
 */
abstract class BaseSageAuthenticatedAction(
        actionName: String,
        icon: Icon? = null
) : BaseSageAction(actionName, icon) {

    /**
     * Each action instance holds its own SageLogin.
     */
    protected val sageLogin: SageLogin = SageLogin()

    /**
     * This replaces the base actionPerformed rather than calling it, so usage is recorded only
     * once and the login check runs before invokeAction.
     */
    override fun actionPerformed(actionEvent: AnActionEvent) {
        metricsService.recordUsage(
                getMetricActionName(),
                actionEvent.place,
                AppNameFinder.getAppSelectionFromContextForSage(actionEvent.dataContext),
                SessionProfileManager.getOrgIdFromSession()
        )

        // When the token has expired the action stops here even if the user then logs in, so it
        // has to be triggered again.
        if (promptForLogin()) return

        invokeAction(actionEvent)
    }

    private fun promptForLogin(): Boolean =
            if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
                val exitCode = SageDialogCreator.showOkCancelDialogWithCustomText(
                        "Log in to Workday Extend to continue",
                        "Log in to Workday Extend",
                        arrayOf("Log In", Messages.getCancelButton()),
                        SageIcons.APP_ICON_64
                )

                if (exitCode == 0) { //Exit code is 0 if user presses "log in"
                    login()
                }
                // Returns true whether or not the user chose to log in, which blocks the action in
                // both cases.
                true
            } else {
                false
        }

    /** Shows the login dialogue. */
    abstract fun login()
}
