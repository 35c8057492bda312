/*
 * Action that asks the user to pick a tenant in a dialog and opens that tenant's authentication
 * URL in the browser. executeAction calls loginToTenant directly. The login override, used by the
 * authenticated base action, goes through the tenant-login URL variant instead. The action stays
 * visible only while no usable tenant token is held.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.tenant.TenantsSelector
import java.awt.Desktop
import java.net.URI

class SageLoginToTenantAction : BaseSageAuthenticatedAction("Log in to Tenant") {

  private val tenantsSelector = TenantsSelector()

  private val octopaas = SageInjector.getInstance(Octopaas::class.java)

  override fun login() {
    sageLogin.loginWithTenantLogin()
  }

  override fun getMetricActionName(): String =
    "TenantLogin"

  override fun executeAction(actionEvent: AnActionEvent, project: Project) {
    loginToTenant(project)
  }

  override fun getActionErrorTitle(): String =
    "Couldn't log in to tenant."

  override fun update(actionEvent: AnActionEvent) {
    val presentation = actionEvent.presentation
    // Visible when no tenant token has been stored yet (blank) or the stored one has expired.
    presentation.isVisible = AccessTokenManager.tenantAccessToken.isBlank() || AccessTokenManager.isTenantAccessTokenExpired()
  }

  /**
   * Returns the URL that was opened, or an empty string when the dialog gives no tenant.
   * executeAction ignores the result.
   */
  fun loginToTenant(project: Project): String {
    val selectedTenant = tenantsSelector.showSelectTenantDialog(
        project, "Apps can only be deployed to development tenants. To install an app on an implementation tenant,\n first promote the app to Release Candidate on the Workday Extend Developer Site.\n\nChoose tenant:",
        "Log in to Tenant",
        arrayOf<String>(Messages.getOkButton(), Messages.getCancelButton())
    )
    if (selectedTenant != null) {
      // The tenant's lookupAlias selects the URL, and the path argument is always the fixed
      // "noop".
      val authUrl = octopaas.getAuthenticationUrlForTenantAlias(selectedTenant.lookupAlias, "noop")
      Desktop.getDesktop().browse(URI.create(authUrl))
      return authUrl
    }
    return ""
  }
}
