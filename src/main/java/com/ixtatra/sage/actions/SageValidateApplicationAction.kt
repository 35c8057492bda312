/*
 * Picks one app, either from the right-click context or from a chooser dialog, and runs two checks
 * on it: the injected presentation validator, then a model component validator. The validators,
 * icon provider, app chooser and manifest reader are fetched once per action instance, when it is
 * constructed. The metric name and error title reach the base action through overrides.
 * chooseApplication is open, so subclasses can change how the app is picked.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.actions.ApplicationChooser
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.module.IconProvider
import com.ixtatra.cage.validate.CageApplicationValidator
import com.ixtatra.sage.model.ModelComponentValidator
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.widgets.SageDialogCreator

open class SageValidateApplicationAction : BaseSageAction("Validate App") {

    private val presentationValidator = SageInjector.getInstance(CageApplicationValidator::class.java)
    private val modelValidator = ModelComponentValidator()

    private val iconProvider = SageInjector.getInstance(IconProvider::class.java)
    private val applicationChooser = SageInjector.getInstance(ApplicationChooser::class.java)
    private val appManifestFileManager = SageInjector.getInstance(AppManifestFileManager::class.java)

    override fun getMetricActionName(): String {
        return "AppValidation"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // On right-click the app comes from the event context; otherwise every app id of the
        // project is offered in a dialog.
        val app =
            if (this.isRightClickAction(actionEvent)) {
                AppNameFinder.getAppSelectionFromContextForSage(actionEvent)
            } else {
                val apps = applicationChooser.getAppIds(project)
                chooseApplication(project, apps, actionEvent.getData(CommonDataKeys.VIRTUAL_FILE))
            }

        // A null app ends the action without running either validation.
        app?.let {
            presentationValidator.runValidation(it, project)
            modelValidator.validate(it, project)
        }
    }

    override fun getActionErrorTitle(): String {
        return "Failed to Validate App"
    }

    open fun chooseApplication(
        project: Project?,
        apps: Array<String>,
        currentFile: VirtualFile?
    ): String? {
        val appDir = AppNameFinder.getAppDirFromFileForSage(currentFile)
        // A manifest lookup that yields null makes the pre-selection fall back to the first listed
        // app. With no app at all, the user is told so and nothing is chosen.
        val appFromAppManifest = appManifestFileManager.readAppFromManifest(appDir)

        val chooseAppTitle = Message.withArgs("Select an app to {action}.", "validate")
        // Pre-select the app read from the manifest of the current file's app directory.
        // Otherwise, default to the first app in the list.
        val selectedApp = appFromAppManifest?.referenceId ?: apps.firstOrNull() ?: run {
            Messages.showErrorDialog("No apps found.", getActionErrorTitle())
            return null
        }
        val buttons = arrayOf(Messages.getOkButton(), Messages.getCancelButton())

        val dialogResponse = SageDialogCreator.showChooseDialogWithCustomButtons(
            project,
            chooseAppTitle,
            "Validate App",
            iconProvider.appIconLarge,
            apps,
            selectedApp,
            buttons,
            0
        )
        // The result is the dialog's input string; which button was pressed is not examined here.
        return dialogResponse.inputString
    }
}
