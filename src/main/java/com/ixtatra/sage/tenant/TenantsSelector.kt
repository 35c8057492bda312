package com.ixtatra.sage.tenant

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.sage.app.DeployStateTracker
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.wcptools.auth.io.TenantConfig
import icons.SageIcons

/**
 * Lets the user choose one of the company's tenants by lookup alias. Null means cancelled or no
 * tenant to choose.
 */
class TenantsSelector(private val tenantsFetcher: TenantsFetcher = TenantsFetcher()) {

    /**
     * options are the dialog's buttons, the first one confirming. The last tenant chosen for deploy
     * is preselected.
     */
    fun showSelectTenantDialog(project: Project, message: String, title: String, options: Array<String>): TenantConfig? {
        val tenants = tenantsFetcher.getTenants().keys.toList()
        if (tenants.isEmpty()) {
            Messages.showErrorDialog("No tenants are registered to your company.", title)
            return null
        }
        val aliases = tenants.map { it.lookupAlias }.toTypedArray()
        val initialAlias = DeployStateTracker.lastSelectedTenant?.lookupAlias?.takeIf { it in aliases } ?: aliases.first()
        val response = SageDialogCreator.showChooseDialogWithCustomButtons(
            project, message, title, SageIcons.APP_ICON_64, aliases, initialAlias, options, 0
        )
        return tenants.firstOrNull { it.lookupAlias == response.inputString }
    }

    /**
     * The chosen tenant is remembered in DeployStateTracker, where the deploy that resumes after
     * the tenant sign-in reads it.
     */
    fun showSelectTenantDialogForDeploy(project: Project, message: String, title: String): TenantConfig? =
        showSelectTenantDialog(project, message, title, arrayOf("Deploy", Messages.getCancelButton()))
            ?.also { DeployStateTracker.lastSelectedTenant = it }
}
