/*
 * Implements the IDE action that deploys a local app to a tenant. executeAction refuses to start
 * while another deploy is running. Otherwise a right-click starts from the selected app, the
 * "TenantRedirectedAction" place resumes with the app and tenant kept in DeployStateTracker, and
 * any other entry first asks for the app and then the tenant. selectTenantAndDeploy validates the
 * app, picks or reuses a tenant, and either opens the browser for tenant sign-in or saves all
 * documents and deploys. A deploy runs through a progress dialog or a background DeployWorker.
 * DeployStateTracker's lastDeployedApp and lastSelectedTenant are shared state and also supply the
 * default arguments of both deploy methods, so they must be set before a resumed deploy.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.actions.ApplicationChooser
import com.ixtatra.cage.actions.TenantAliasResolver
import com.ixtatra.cage.actions.browser.ApplicationUrlGenerator
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.project.getContextAsync
import com.ixtatra.cage.validate.CageApplicationValidator
import com.ixtatra.cage.widget.DeployDialogState
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.app.DeployStateTracker
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.model.ModelComponentValidator
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.request.AppHubApplicationOrchestrator
import com.ixtatra.sage.tenant.TenantsSelector
import com.ixtatra.sage.widgets.DeployWorker
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.sage.widgets.deployDialog.DeployDialogBuilder
import com.ixtatra.sage.widgets.deployDialog.DeployDoNotAskOption
import com.ixtatra.wcptools.auth.io.TenantConfig
import com.ixtatra.wcpui.smd.ApplicationModel
import icons.SageIcons
import java.awt.Desktop
import java.io.File
import java.net.URI

/**
 * Collaborators are created once per action instance; several come from SageInjector rather than
 * being constructed here.
 */
open class AppHubDeployAction : BaseSageAuthenticatedAction("Deploy App to Tenant") {
    private val tenantAliasResolver = TenantAliasResolver()
    private val octopaas = SageInjector.getInstance(Octopaas::class.java)
    /**
     * Assigned only in deployWithProgressDialog; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deployDialog: DeployDialogBuilder
    private val tenantsSelector = TenantsSelector()
    private val sageVirtualFileLocator = SageVirtualFileLocator()
    private val objectMapper = ObjectMapperProvider.get()
    private val applicationChooser = SageInjector.getInstance(ApplicationChooser::class.java)
    private val cageValidator = SageInjector.getInstance(CageApplicationValidator::class.java)
    private val modelValidator = ModelComponentValidator()
    private val appHubApplicationOrchestrator = SageInjector.getInstance(AppHubApplicationOrchestrator::class.java)

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // A second deploy is refused while one is in progress, and the refusal is recorded as a
        // metric error with the context app and the session's org id.
        if (DeployDialogState.isAppInProgress) {
            val errorMessage = Message.withArgs("{appId} is being deployed right now.", DeployDialogState.appInProgess)
            Messages.showErrorDialog(errorMessage, "Unable to Deploy App")
            metricsService.recordError(getMetricActionName(), actionEvent.place, "Unable to Deploy App", errorMessage, AppNameFinder.getAppSelectionFromContextForSage(actionEvent.dataContext), SessionProfileManager.getOrgIdFromSession())
            return
        }

        // With no app selected in the context, the app from the previous deploy is used.
        val selectedAppId = AppNameFinder.getAppSelectionFromContextForSage(actionEvent) ?: DeployStateTracker.lastDeployedApp
        // A right-click skips the app chooser but still stores the app, so a later resumed deploy
        // uses the same app.
        if (isRightClickAction(actionEvent)) {
            DeployStateTracker.lastDeployedApp = selectedAppId
            selectTenantAndDeploy(project, selectedAppId)
        } else if (actionEvent.place == "TenantRedirectedAction") {
            deployWithProgressDialog(project)
        } else {
            initiateDeploy(project, selectedAppId)
        }
    }

    override fun getActionErrorTitle() = "Unable to Deploy App"

    /** ===========================================================
     *      Use two-step process for selecting app then tenant to deploy to
     * ===========================================================
     */
    fun initiateDeploy(project: Project, selectedAppId: String? = null) {
        val applications = this.applicationChooser.getAppIds(project)
        if (applications.isEmpty()) {
            Messages.showErrorDialog("No apps found.", "Unable to Deploy App")
            return
        }

        // A null result means the chooser was cancelled, and nothing further happens.
        val selectedApp = chooseApplication(project, applications, selectedAppId) ?: return
        selectTenantAndDeploy(project, selectedApp)
    }

    fun selectTenantAndDeploy(project: Project, selectedApp: String) {
        // Both validators run before the check, so presentation validation still runs when the
        // models fail; either failure blocks the deploy with the same generic message.
        val hasValidModels = modelValidator.validate(selectedApp, project)

        val presentationValidationResult = this.cageValidator.runValidation(selectedApp, project)
        if (presentationValidationResult.hasErrors() || !hasValidModels) {
            Messages.showErrorDialog("Validation Failed", "Unable to Deploy App")
        } else {
            // The tenant dialog appears only when no tenant is remembered or the tenant token has
            // expired; otherwise the remembered tenant is reused without asking. A cancelled
            // dialog yields null and ends the flow at the next check.
            val lastTenant = if (DeployStateTracker.lastSelectedTenant == null || AccessTokenManager.isTenantAccessTokenExpired) this.tenantsSelector.showSelectTenantDialogForDeploy(
                project,
                "Choose tenant \u2022 Step 2 of 2\n\nApps can only be deployed to development tenants. To install an app on an implementation tenant,\n first promote the app to Release Candidate on the Workday Extend Developer Site.\n\nSelect a tenant to deploy to:", "Deploy to tenant") else
                DeployStateTracker.lastSelectedTenant

            if (lastTenant != null) {
                // The alias comes from the current tenant token, not from the chosen tenant, so
                // requiresTenantAuth can detect a token issued for a different tenant.
                val lastSelectedTenantAlias = tenantAliasResolver.getTenantAliasFromTenantToken()
                if (requiresTenantAuth(lastSelectedTenantAlias, lastTenant)) {
                    // Only the browser sign-in is started here; this call returns without
                    // deploying.
                    val authUrl = octopaas.getAuthenticationUrlForTenantAlias(lastTenant.lookupAlias, "tenant")
                    Desktop.getDesktop().browse(URI.create(authUrl))
                } else {
                    // Unsaved editor changes are written to disk first, because the deploy methods
                    // read the app from its folder.
                    FileDocumentManager.getInstance().saveAllDocuments()

                    // The deploy dialog's current visibility chooses between the interactive path
                    // and the background path.
                    if (DeployDialogState.isVisible) {
                        deployWithProgressDialog(project, selectedApp, lastTenant)
                    } else {
                        deployWithBackgroundTask(project, selectedApp, lastTenant)
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no VPS directory. Otherwise the site id is the name without
     * extension of the first .smd file listed, and the tasks come from the first .amd file, parsed
     * as an ApplicationModel. For example, a directory holding "site42.smd" gives the site id
     * "site42". The listing order is whatever File.listFiles returns, and targetTenant must be
     * non-null whenever the directory exists.
     */
    private fun getActivatedAppUrl(
        virtualVpsDir: VirtualFile?,
        referenceId: String,
        targetTenant: TenantConfig?,
    ): String? {
        var appUrl: String? = null

        if (virtualVpsDir != null) {
            val vpsDir = File(virtualVpsDir.path)
            val smd = vpsDir.listFiles().firstOrNull { it.extension == "smd" }
            val amdFile = vpsDir.listFiles().firstOrNull { it.extension == "amd" }
            val siteId = smd?.nameWithoutExtension
            val amd = amdFile?.let { objectMapper.readValue(it, ApplicationModel::class.java) }
            appUrl =
                ApplicationUrlGenerator.getApplicationUrl(targetTenant!!.tenantBaseUrl, targetTenant.tenantAlias, referenceId, siteId, amd?.tasks)
        }
        return appUrl
    }

    /**
     * The defaults let the redirected entry resume the last app and tenant. The app folder must
     * exist. The DeployWorker is handed to the dialog builder without execute being called here.
     */
    private fun deployWithProgressDialog(
        project: Project,
        appId: String? = DeployStateTracker.lastDeployedApp,
        targetTenant: TenantConfig? = DeployStateTracker.lastSelectedTenant,
    ) {
        val appDir = this.sageVirtualFileLocator.findAppFolder(project, appId)!!
        // The app orchestration runs first and its result feeds the artifact orchestration; the
        // returned referenceId is the id that is deployed and looked up below.
        val apphubAppAfterArtifactUpdate = appHubApplicationOrchestrator.orchestrateAppHubArtifact(project, appDir, appHubApplicationOrchestrator.orchestrateAppHubApp(appDir, project))

        val virtualVpsDir = this.sageVirtualFileLocator.findVpsSubdirectory(project, apphubAppAfterArtifactUpdate.referenceId)
        val appUrl = getActivatedAppUrl(virtualVpsDir, apphubAppAfterArtifactUpdate.referenceId, targetTenant)

        this.deployDialog = DeployDialogBuilder().createDeployDialog(
            project,
            Message.withArgs("Deploying to {tenant}", targetTenant!!.lookupAlias),
            appUrl,
            targetTenant,
            apphubAppAfterArtifactUpdate.referenceId,
            SessionProfileManager.getSession().organization.name,
            DeployWorker(
                project,
                apphubAppAfterArtifactUpdate.referenceId,
                targetTenant
            ),
            DeployDoNotAskOption()
        )

        this.deployDialog.show()
    }

    private fun deployWithBackgroundTask(
        project: Project,
        appId: String? = DeployStateTracker.lastDeployedApp,
        targetTenant: TenantConfig? = DeployStateTracker.lastSelectedTenant,
    ) {
        val appDir = this.sageVirtualFileLocator.findAppFolder(project, appId)!!
        val apphubAppAfterArtifactUpdate = appHubApplicationOrchestrator.orchestrateAppHubArtifact(project, appDir, appHubApplicationOrchestrator.orchestrateAppHubApp(appDir, project))

        val virtualVpsDir = this.sageVirtualFileLocator.findVpsSubdirectory(project, apphubAppAfterArtifactUpdate.referenceId)
        val appUrl = getActivatedAppUrl(virtualVpsDir, apphubAppAfterArtifactUpdate.referenceId, targetTenant)
        // This follows the same preparation as the dialog path, but the URL goes to the worker as
        // appHubUrl and the worker is started immediately.
        DeployWorker(project, apphubAppAfterArtifactUpdate.referenceId, targetTenant, appHubUrl = appUrl).execute()
    }

    /**
     * For example, a token alias "dev1" with a chosen tenant "dev2" returns true; matching aliases
     * return false unless the tenant token has expired.
     */
    private fun requiresTenantAuth(lastSelectedTenantAlias: String?, lastTenant: TenantConfig) =
        lastSelectedTenantAlias != lastTenant.lookupAlias || AccessTokenManager.isTenantAccessTokenExpired

    private fun chooseApplication(project: Project, applications: Array<String>, appIdOverride: String?): String? {
        // The preselected app is the explicit override if there is one, then the app found in the
        // asynchronously fetched data context; the first app is used only when that lookup throws.
        val lastDeployed = appIdOverride
            ?: try {
                getContextAsync(DataManager.getInstance())?.let {
                    AppNameFinder.getAppSelectionFromContextForSage(
                        it
                    )
                }
            } catch (ex : Exception) {
                applications[0]
            }

        // A null inputString means the dialog was cancelled; any other choice is remembered as the
        // last deployed app.
        val selectedApplication = SageDialogCreator
            .showChooseDialogWithCustomButtons(
                project,
                "Select App \u2022 Step 1 of 2\n\nSelect an app to deploy",
                "Deploy to tenant",
                SageIcons.APP_ICON_64,
                applications,
                lastDeployed,
                arrayOf("Continue", Messages.getCancelButton()), 0
            ).inputString ?: return null
        DeployStateTracker.lastDeployedApp = selectedApplication
        return selectedApplication
    }

    /**
     * Uses the deploy-specific login variant.
     */
    override fun login() {
        sageLogin.loginWithDeploy()
    }

    override fun getMetricActionName() = "DeployAppToTenant"

    /**
     * The label names the tenant alias only while the tenant token is valid. Passing false to
     * setText turns off mnemonic parsing, so underscores in an alias are shown literally.
     */
    override fun update(actionEvent: AnActionEvent) {
        if (AccessTokenManager.isTenantAccessTokenExpired) {
            actionEvent.presentation.text = "Deploy App to Tenant"
        } else {
            actionEvent.presentation.setText(Message.withArgs("Deploy App to {tenant}", tenantAliasResolver.getTenantAliasFromTenantToken()), false)
        }
        super.update(actionEvent)
    }
}
