/*
 * Lets the user view an app in the browser, or offers a tenant login first when the tenant access
 * token has expired. The app id comes from the action event, from the active file, or from a
 * chooser dialog, in that order. The selected file decides where the ids come from: a PMD uses the
 * first SMD and AMD in its directory, and an SMD uses itself and a sibling AMD. Any other case
 * finds the first SMD under the app's folder and sends it back through the same dispatch. With ids
 * known, the active tenant is matched by alias, a URL is built and a DeployDialogBuilder dialog
 * shows it.
 */
package com.ixtatra.sage.actions

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.ixtatra.cage.PmdFileType
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.actions.ApplicationChooser
import com.ixtatra.cage.actions.TenantAliasResolver
import com.ixtatra.cage.actions.browser.ApplicationUrlGenerator
import com.ixtatra.cage.amd.AmdFileType
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.project.getContextAsync
import com.ixtatra.cage.smd.SmdFileType
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.tenant.TenantsFetcher
import com.ixtatra.sage.tenant.TenantsSelector
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.sage.widgets.deployDialog.DeployDialogBuilder
import com.ixtatra.wcpui.smd.ApplicationModel
import com.ixtatra.wcpui.smd.SmdDeserializer
import com.ixtatra.wcpui.smd.TaskModel
import icons.SageIcons
import kotlin.text.Charsets.UTF_8
import org.apache.commons.io.IOUtils

class OpenInBrowserAction : BaseSageAuthenticatedAction("Open App in Browser") {

    /**
     * The deserializer, chooser and file locator come from SageInjector, while the tenant helpers
     * are created for each action instance.
     */
    private val smdDeserializer = SageInjector.getInstance(SmdDeserializer::class.java)
    private val objectMapper = ObjectMapperProvider.get()
    private val tenantAliasResolver = TenantAliasResolver()
    private val tenantsFetcher = TenantsFetcher()
    private val tenantsSelector = TenantsSelector()
    private val applicationChooser: ApplicationChooser = SageInjector.getInstance(ApplicationChooser::class.java)
    private val virtualFileLocator = SageInjector.getInstance(SageVirtualFileLocator::class.java)

    /**
     * The open flow only runs while the token is valid. The app id read from the event may be null
     * or empty, and initiateOpenInBrowser fills it in.
     */
    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        if (AccessTokenManager.isTenantAccessTokenExpired()) {
            loginToTenant(project)
        } else {
            val selectedAppId = AppNameFinder.getAppSelectionFromContextForSage(actionEvent)
            initiateOpenInBrowser(project, selectedAppId, actionEvent.getDataContext())
        }
    }

    override fun getActionErrorTitle() = "Open App in Browser Failed"

    /**
     * Returns the chosen or typed app id, or null when the dialog is cancelled. The options are
     * the project's app ids from applicationChooser.
     */
    private fun createChoiceDialog(options: Array<String>, initialValue: String?): String? {
        return Messages.showEditableChooseDialog(
            "Choose an app to open in browser",
            "View App",
            SageIcons.APP_ICON_64,
            options,
            initialValue,
            null
        )
    }

    private fun initiateOpenInBrowser(project: Project, appIdSelected: String?, dataContext: DataContext?) {
        // When the event has no data context, one is fetched through getContextAsync. Any
        // exception there leaves the context null, so no active file is known.
        val context = dataContext ?: try {
            getContextAsync(DataManager.getInstance())
        } catch (e: Exception) {
            null
        }
        val activeFile = context?.getData(PlatformDataKeys.VIRTUAL_FILE)
        // An explicit id wins. Otherwise, with an active file, the id is read from that file and
        // becomes an empty string if none is found. Only with no active file is the user asked,
        // and cancelling returns without opening anything.
        val selectedAppId = if (appIdSelected.isNullOrEmpty()) {
            if (activeFile != null) {
                AppNameFinder.getAppIdFromFileForSage(activeFile) ?: ""
            } else {
                createChoiceDialog(applicationChooser.getAppIds(project), appIdSelected ?: "") ?: return
            }
        } else {
            appIdSelected
        }
        // A null file, or one PsiManager cannot resolve, reaches processPsiFile as null and lands
        // in the fallback branch.
        processPsiFile(project, activeFile?.let { PsiManager.getInstance(project).findFile(it) }, selectedAppId)
    }

    private fun processPsiFile(project: Project, selectedPsiFile: PsiFile?, selectedAppId: String) {
        // The dispatch is on PSI file type. PMD and SMD read ids from files in their own
        // directory, and everything else, including null, searches the app folder.
        when (selectedPsiFile?.fileType) {
            is PmdFileType -> {
                // A PMD has no site id of its own, so the first SMD beside it supplies siteId and
                // the fallback appId. With none beside it, the app's SMD is looked up as when no
                // file is selected.
                val smdPsiFile = selectedPsiFile.containingDirectory.files.find { it.fileType is SmdFileType }
                    ?: return processPsiFile(project, null, selectedAppId)
                val smd = smdDeserializer.deserialize(IOUtils.toInputStream(smdPsiFile.text, UTF_8))
                // An AMD in the same directory overrides the SMD's application id. Tasks only come
                // from the AMD and stay null without one.
                val amd = getApplicationFromFile(selectedPsiFile)
                val appId = amd?.applicationId ?: smd.applicationId
                val siteId = smd.siteId
                val tasks = amd?.tasks
                // The page id is the PMD file name minus ".pmd", so "home.pmd" gives "home".
                showDialog(project, appId, siteId, tasks, selectedPsiFile.name.removeSuffix(".pmd"))
            }
            is SmdFileType -> {
                // Same reading as the PMD branch, but the SMD is the selected file itself and the
                // page id is empty.
                val smd = smdDeserializer.deserialize(IOUtils.toInputStream(selectedPsiFile.text, UTF_8))
                val amd = getApplicationFromFile(selectedPsiFile)
                val appId = amd?.applicationId ?: smd.applicationId
                val siteId = smd.siteId
                showDialog(project, appId, siteId, amd?.tasks, "")
            }
            else -> {
                // No SMD/PMD file selected: fall back to the first SMD file in the app's subdirectory
                val appsDir = virtualFileLocator.findAppsFolder(project)
                // The locator takes the parent of the apps folder as its root and resolves the
                // app's folder under apps from there.
                if(appsDir != null && appsDir.exists()) {
                    val root = appsDir.parent
                    val vpsSubdir = virtualFileLocator.findVpsSubdirectory(root, selectedAppId)
                    // A child counts as an SMD when its extension ends with "smd". The first match
                    // is passed back into processPsiFile, and with no match the action ends
                    // without any message.
                    val smds = vpsSubdir?.children?.filter { it.extension?.endsWith("smd") == true } ?: emptyList()
                    if (smds.isNotEmpty()) {
                        processPsiFile(
                            project,
                            PsiManager.getInstance(project).findFile(smds.first()),
                            selectedAppId
                        )
                    }
                } else {
                    // Without an apps folder, the user only sees an error that has a single OK
                    // button.
                    val options = arrayOf(Messages.getOkButton())
                    SageDialogCreator.showOkCancelDialogWithCustomText(
                        message = "Open SMD or PMD file in order to get relative path.",
                        title = "Error",
                        options = options,
                        icon = SageIcons.APP_ICON_64
                    )
                }
            }
        }
    }

    private fun loginToTenant(project: Project) {
        val options = arrayOf("Log In", "Close")
        // The result is the index of the pressed button, and index 0 is "Log In". Any other
        // result, including closing the dialog, does nothing.
        val result = SageDialogCreator.showOkCancelDialogWithCustomText(
            message = "Log in to tenant to continue",
            title = "Log in to Tenant",
            options = options,
            icon = SageIcons.APP_ICON_64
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
                // Login uses the chosen tenant's lookup alias. This method does not go on to open
                // the app afterwards.
                sageLogin.loginWithTenantAlias(selectedTenant.lookupAlias, "appView")
            }
        }
    }

    /**
     * Reads the first AMD file in the same directory into an ApplicationModel. Returns null when
     * there is none, while a malformed AMD makes readValue throw.
     */
    private fun getApplicationFromFile(psiFile: PsiFile): ApplicationModel? =
        psiFile.containingDirectory.files.find { it.fileType is AmdFileType }
            ?.let { objectMapper.readValue(it.text, ApplicationModel::class.java) }


    /**
     * The alias from the current tenant token is compared with each fetched tenant's lookupAlias.
     * If none match, no dialog appears and the user gets no message.
     */
    private fun showDialog(project: Project, appId: String, siteId: String, tasks: List<TaskModel>?, pageId: String) {
        val activeTenantAlias = tenantAliasResolver.getTenantAliasFromTenantToken()
        tenantsFetcher.getTenants()
            .keys
            .find { it.lookupAlias == activeTenantAlias }
            ?.let { selectedTenant ->
                FileDocumentManager.getInstance().saveAllDocuments()
                // All open documents are saved before the URL is built. The URL combines the
                // tenant base URL and tenantAlias with the app id, site id, tasks and page id.
                val appUrl = ApplicationUrlGenerator.getApplicationUrl(
                    host = selectedTenant.tenantBaseUrl,
                    tenant = selectedTenant.tenantAlias,
                    appId = appId,
                    siteId = siteId,
                    tasks = tasks,
                    pageId = pageId
                )

                // The two trailing nulls are passed positionally for the builder's last two
                // parameters.
                val dialog = DeployDialogBuilder().createDeployDialog(
                    project = project,
                    title = "View Workday Extend App",
                    appUrl = appUrl,
                    tenantConfig = selectedTenant,
                    appId = appId,
                    orgName = SessionProfileManager.getSession().organization.name,
                    null,
                    null
                )
                // The buttons are enabled and the progress bar space is removed before show, so
                // the dialog opens without a progress area.
                dialog.enableDialogButtons()
                dialog.removeProgressBarSpace()
                dialog.show()
            }
    }
    /**
     * Overrides the base action's login hook with the view-app login.
     */
    override fun login() {
        sageLogin.loginWithViewApp()
    }

    override fun getMetricActionName() = "OpenAppInBrowser"
}
