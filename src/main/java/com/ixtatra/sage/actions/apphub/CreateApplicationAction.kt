/*
 * Creates a new app in the open project. A four-step wizard fills a single model. When the wizard
 * completes, that model's app files are written inside a write action. After an asynchronous file
 * refresh, the app's "home" presentation page is selected in the project view.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.project.CreateApplicationFromSourceStep
import com.ixtatra.sage.project.ProjectSourceSelectionStep
import com.ixtatra.sage.project.SageApplicationFileInstantiator
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.project.WcpApplicationInstantiator
import com.ixtatra.sage.project.WcpModuleModel
import com.ixtatra.sage.project.WcpModuleStep
import com.ixtatra.sage.project.WcpTemplateModuleStep
import com.ixtatra.sage.widgets.SageWizardDialogWrapper
import com.ixtatra.sage.wizard.SageApplicationWizardStep
import com.ixtatra.sage.wizard.SageWizardContext
import icons.SageIcons

open class CreateApplicationAction : BaseSageAuthenticatedAction("Create New App", SageIcons.APP_ICON) {
    /**
     * Used inside the refresh callback to locate the newly created home page by the app's
     * reference id.
     */
    internal val sageVirtualFileLocator: SageVirtualFileLocator = SageVirtualFileLocator()

    private val sageApplicationFileInstantiator = SageApplicationFileInstantiator()
    private val wcpApplicationFileInstantiator = WcpApplicationInstantiator()

    override fun login() {
        sageLogin.loginWithCreate()
    }

    override fun getMetricActionName(): String {
        return "CreateApp"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // basePath!! throws when the project has no base path; if the path exists but has no
        // virtual file, the action stops quietly.
        val root = LocalFileSystem.getInstance().findFileByPath(project.basePath!!) ?: return
        // A null model means the wizard was cancelled, so nothing is written.
        val appHubApp = showEnterAppInfoDialog(root, project) ?: return
        // File creation must run inside a write action. The sage files are created before the wcp
        // application files.
        ApplicationManager.getApplication().runWriteAction(Computable {
            sageApplicationFileInstantiator.instantiate(root, appHubApp)
            wcpApplicationFileInstantiator.instantiateApplication(appHubApp, root, project)

            // The refresh makes the new files visible before the home page is looked up. Each
            // lookup that fails ends the callback without selecting anything.
            VirtualFileManager.getInstance().asyncRefresh(Runnable {
                // Select the home presentation page once files have been created
                val presentationPageFile = sageVirtualFileLocator.findPageFile(root, appHubApp.referenceId, "home") ?: return@Runnable
                val presentationPsiFile = PsiManager.getInstance(project).findFile(presentationPageFile) ?: return@Runnable

                // Passing false selects the page without moving keyboard focus to the project
                // view.
                ProjectView.getInstance(project).selectPsiElement(presentationPsiFile, false)
            })
        })
    }

    /**
     * Runs a four-step wizard in which every step fills the same model and shares one context.
     * The model is returned only when the wizard completes.
     */
    fun showEnterAppInfoDialog(root : VirtualFile, project: Project): WcpModuleModel? {
        val wcpModuleModel = WcpModuleModel()

        // The context starts without a dialog wrapper; the wrapper is set on it below, once the
        // steps it needs exist.
        val sageWizardContext = SageWizardContext(null, root)
        val wcpModuleStep = WcpModuleStep(wcpModuleModel, sageWizardContext)
        // SageApplicationWizard steps
        val applicationWizardSteps : MutableList<SageApplicationWizardStep> = mutableListOf()
        applicationWizardSteps.add(ProjectSourceSelectionStep(wcpModuleModel, sageWizardContext))
        applicationWizardSteps.add(WcpTemplateModuleStep(wcpModuleModel, sageWizardContext))
        applicationWizardSteps.add(CreateApplicationFromSourceStep(wcpModuleModel, sageWizardContext))
        // Step order is source selection, app template, creation from source, then module details.
        applicationWizardSteps.add(wcpModuleStep)

        val sageWizardDialogWrapper = SageWizardDialogWrapper(project, applicationWizardSteps)
        // Steps built above share this context, so they can reach the dialog only after this
        // assignment. It is made before show() so they have it while the wizard runs.
        sageWizardContext.sageWizardDialogWrapper = sageWizardDialogWrapper

        sageWizardDialogWrapper.show()
        // OK_EXIT_CODE means the wizard was completed

        if (sageWizardDialogWrapper.exitCode == DialogWrapper.OK_EXIT_CODE) {
            return wcpModuleModel
        } else {
            return null
        }
    }

    override fun getActionErrorTitle(): String {
        return "Unable to Create New App"
    }
}
