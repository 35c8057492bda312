package com.ixtatra.sage.lsp

import com.intellij.notification.Notification
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.validate.CageApplicationValidator
import com.ixtatra.cage.validate.LanguageServerDiagnosticResults
import com.ixtatra.cage.validate.LspCommand
import javax.inject.Inject
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.Diagnostic

/**
 * is used to create notifications related to Diagnostic Reports
 * from the Language Server (LS)
 */
class LanguageServerApplicationValidator @Inject constructor(private val notificationCreator: NotificationCreator, private val languageClientUtils: LanguageClientUtils, private val languageCommandResponseReader: LanguageCommandResponseReader) : CageApplicationValidator {
    private val logger: Logger = Logger.getInstance(LanguageServerApplicationValidator::class.java)

    /**
     * Flushes unsaved editor changes to disk first, then runs the server's validate command and
     * sends notifications. Throws when no server manager exists for appId or the command returns
     * null.
     */
    override fun runValidation(appId: String, project: Project): LanguageServerDiagnosticResults {
        FileDocumentManager.getInstance().saveAllDocuments()
        val editorManager = languageClientUtils.getLanguageServerManager(appId, project)
        when {
            editorManager != null -> {
                /**
                 * Executes the Language Server `validate` command.
                 * We would expect to receive a default diagnostic report from the LS.
                 * @see PublishDiagnosticsParams
                 * com.ixtatra.cage.validate.LspCommand is strictly an enum used as a convenience to represent the LSP validate and reserve
                 * commands constants
                 */
                val result = editorManager.executeCommand(Command(LspCommand.VALIDATE.title, LspCommand.VALIDATE.command))
                when {
                    // A null command result counts as a failed validation, the same as a missing
                    // server manager.
                    result == null -> {
                        logger.error("There was an error with the Language Server validation process, try restarting your Intellij project or contact Workday.")
                        throw Exception("There was an error with the Language Server validation process, try restarting your Intellij project or contact Workday.")
                    }
                    else -> {
                        val diagnosticResults = languageCommandResponseReader.processDiagnosticSeverities(result)

                        //go through all of the failures by fileUri and issue one notification per diagnostic
                        createDiagnosticNotifications(diagnosticResults, appId, project)

                        // Runs after the per-diagnostic notifications. Only errors and warnings
                        // suppress it, so results with other severities still report success.
                        createSuccessNotification(diagnosticResults, appId, project)

                        return diagnosticResults
                    }
                }
            }
            else -> {
                logger.error("There was an error with the Language Server validation process, try restarting your Intellij project or contact Workday.")
                throw Exception("There was an error with the Language Server validation process, try restarting your Intellij project or contact Workday.")
            }
        }
    }

    /**
     * Creates a success notification if no errors, or warnings exist
     */
    private fun createSuccessNotification(result: LanguageServerDiagnosticResults, appId: String, project: Project) {
        when {
            !result.hasErrors() && !result.hasWarnings() -> {
                NotificationBusWrapper.notify(notificationCreator.createSuccessNotification(appId), project)
            }
        }
    }

    /**
     * Loops over all of the diagnostics by fileUri and creates the notification to notify the sage
     * user via the bottom status bar.
     */
    private fun createDiagnosticNotifications(result: LanguageServerDiagnosticResults, appId: String, project: Project) {
        // A null diagnostics map produces no notifications.
        result.diagnostics?.forEach { (fileUri, diagnostics) ->
            diagnostics.forEach { diagnostic ->
                processValidationResponseForFile(diagnostic, fileUri, appId, project)
            }
        }
    }

    private fun processValidationResponseForFile(diagnostic: Diagnostic, fileUri: String, appName: String, project: Project) {
        //Assuming the path of the project is: /home/username/{ProjectName}/{AppName}
        val basePath = project.basePath ?: ""
        // With basePath "/p/proj", "file:/p/proj/myapp-v1/home.pmd" becomes "myapp-v1/home.pmd".
        // If the prefix doesn't match, the URI is kept unchanged.
        val fileName = fileUri.removePrefix("file:$basePath/")

        // "myapp-v1/home.pmd" with appName "myapp" gives "v1/home.pmd". Without "myapp-" in the
        // name, the whole name is kept. appName receives the appId from runValidation.
        val massagedFileName = fileName.substringAfter("${appName}-")
        val notification: Notification = notificationCreator.createLanguageServerValidationNotification(diagnostic, massagedFileName, project, appName)
        NotificationBusWrapper.notify(notification, project)
    }
}
