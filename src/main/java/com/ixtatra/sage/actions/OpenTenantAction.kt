/*
 * Opens the active tenant's home page in the system browser, or offers a login to a chosen tenant
 * when the tenant access token has expired. The alias in the current token is matched against the
 * fetched tenants' lookup aliases. The matching config supplies the base URL and tenant alias for
 * the home URL.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.TenantAliasResolver
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.auth.SageLogin
import com.ixtatra.sage.tenant.TenantsFetcher
import com.ixtatra.sage.tenant.TenantsSelector
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons
import java.awt.Desktop
import java.net.URI

class OpenTenantAction : BaseSageAuthenticatedAction("Open Tenant") {
    private val tenantAliasResolver = TenantAliasResolver()
    private val tenantsFetcher = TenantsFetcher()
    private val tenantsSelector = TenantsSelector()

    override fun login() { sageLogin.loginWithOpenTenant() }
    override fun getMetricActionName() = "OpenTenantInBrowser"

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        if (AccessTokenManager.isTenantAccessTokenExpired()) {
            loginToTenant(project)
        } else {
            openTenantHome()
        }
    }

    override fun getActionErrorTitle() = "Couldn't log in to tenant."

    fun loginToTenant(project: Project) {
        val options = arrayOf("Log In", "Close")
        // Index 0 is "Log In". Closing the prompt or cancelling the tenant choice ends the flow.
        val result = SageDialogCreator.showOkCancelDialogWithCustomText(
            "Log in to tenant to continue",
            "Log in to Tenant",
            options,
            SageIcons.APP_ICON_64
        )
        if (result == 0) {
            val selectTenantOptions = arrayOf(Messages.getOkButton(), Messages.getCancelButton())
            val selectedTenant = tenantsSelector.showSelectTenantDialog(
                project = project,
                message = "Apps can only be deployed to development tenants. To install an app on an implementation tenant,\n first promote the app to Release Candidate on the Workday Extend Developer Site.\n\nChoose tenant:",
                title = "Log in to Tenant",
                options = selectTenantOptions
            )
            if (selectedTenant != null) {
                // Unlike the other calls here, this one logs in through a new SageLogin instance,
                // passing the tenant's lookup alias and the "open" argument.
                SageLogin().loginWithTenantAlias(selectedTenant.lookupAlias, "open")
            }
        }
    }

    fun openTenantHome() {
        // The !! throws when the token yields no alias. executeAction only calls this after the
        // expiry check passes.
        val activeTenantAlias = tenantAliasResolver.getTenantAliasFromTenantToken()!!

        val activeTenantConfig = tenantsFetcher.getTenants().keys.find { it.lookupAlias == activeTenantAlias }

        if (activeTenantConfig != null) {
            val tenantHomeUrl = generateTenantHomeUrl(activeTenantConfig.tenantBaseUrl, activeTenantConfig.tenantAlias)
            Desktop.getDesktop().browse(URI(tenantHomeUrl))
        } else {
            // An unknown alias is reported by name in an error dialog instead of opening anything.
            Messages.showErrorDialog(
                Message.withArgs("Couldn't open the tenant. Make sure {tenant} is registered to your company.", activeTenantAlias),
                "Tenant Not Found"
            )
        }
    }

    private fun generateTenantHomeUrl(baseUrl: String, tenant: String): String {
        return "$baseUrl/$tenant/d/home.htmld"
    }
}
