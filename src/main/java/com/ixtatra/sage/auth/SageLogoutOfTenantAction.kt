/*
 * Defines an IDE action that signs the user out of the current tenant while the developer-site
 * login stays in place. executeAction builds a message naming the tenant, clears only the tenant
 * access token and shows a Log In or Close prompt. Choosing Log In reuses SageLoginToTenantAction
 * to start a fresh tenant login. update shows the action only for a live tenant token and labels
 * it with the resolved tenant alias.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.actions.TenantAliasResolver
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.widget.DeployDialogState
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import javax.swing.JOptionPane

class SageLogoutOfTenantAction : BaseSageAuthenticatedAction("Log out of {tenant}") {
    override fun getActionErrorTitle(): String = "Error"

    private val sageLoginToTenantAction = SageLoginToTenantAction()
    private val tenantAliasResolver = TenantAliasResolver()

    override fun getMetricActionName(): String {
        return "TenantLogout"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // Runs before the token is cleared, so the alias lookup still sees the current tenant
        // token.
        val logoutMessage = createLogoutMessage()
        AccessTokenManager.clearTenantAccessToken()
        DeployDialogState.setIsVisible(true)

        val options = arrayOf<String>("Log In", "Close")
        val selection = chooseDialogOption(logoutMessage, options)
        if (selection == JOptionPane.YES_OPTION) {
            // actionEvent.project may be null, and openLoginPage turns that case into an
            // exception.
            openLoginPage(actionEvent.project)
        }
    }

    private fun openLoginPage(project: Project?): String? {
        if (project != null) {
            return sageLoginToTenantAction.loginToTenant(project)
        } else {
            // With no open project, choosing Log In ends in this exception instead of a login.
            throw Exception("Unable to find an IntelliJ project in your environment.")
        }
    }

    private fun chooseDialogOption(logoutMessage: String, options: Array<String>): Int {
        return JOptionPane.showOptionDialog(null, logoutMessage, "Log Out",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.DEFAULT_OPTION, null, options, null)
    }

    private fun createLogoutMessage(): String {
        // The argument is the fallback text that stands in for the tenant name when no alias is
        // found.
        val tenant = tenantAliasResolver.getTenantAliasFromTenantToken("your tenant account")
        return Message.withArgs("You've been successfully logged out of {tenant}. Click the login button to re-authorize.", tenant)
    }

    override fun login() {
    }

    override fun update(actionEvent: AnActionEvent) {
        val presentation = actionEvent.presentation
        val isAuthenticated = !AccessTokenManager.tenantAccessToken.isBlank() && !AccessTokenManager.isTenantAccessTokenExpired
        presentation.isVisible = isAuthenticated
        if (isAuthenticated) {
            // This call has no fallback, so a null result leaves the default "Log out of {tenant}"
            // text unchanged.
            val existingTenantAlias = tenantAliasResolver.getTenantAliasFromTenantToken()
            if (existingTenantAlias != null) {
                // Passing false tells setText the text has no mnemonic, so underscores or
                // ampersands in an alias appear literally.
                presentation.setText(Message.withArgs("Log out of {tenant}", existingTenantAlias), false)
            }
        }
    }
}
