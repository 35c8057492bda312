/*
 * Runs an app deploy as a SwingWorker: doInBackground first builds the app version and, only if
 * the build succeeds, deploys it to the tenant. It reports progress through the SwingWorker
 * progress property. It reports status either as STATUS_PROPERTY change events, when the deploy
 * dialog is visible, or as lines in the tool window log, when it is hidden. DeployDialogState
 * marks the app as in progress for the whole run and is reset in the finally block whatever the
 * outcome. The result is true only after a successful deploy. A failed build returns false, while
 * a failed deploy, a timeout or any other exception is logged and rethrown.
 */
package com.ixtatra.sage.widgets

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.toolWindow.SageToolWindowLogger
import com.ixtatra.cage.widget.DeployDialogState
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.AppHubApplicationOrchestrator
import com.ixtatra.wcptools.auth.io.TenantConfig
import com.ixtatra.wcptools.core.io.AppHubBuildState
import com.ixtatra.wcptools.core.io.AppHubDeployResponse
import java.util.concurrent.TimeoutException
import javax.swing.SwingWorker

/**
 * This class is responsible for the deploy process, which does the following:
 * 1. Build the app version
 * 2. Deploy the app to the specified tenant
 */
class DeployWorker(
    val project: Project,
    val appId: String,
    private val tenantConfig: TenantConfig?,
    private val appHubAppOrchestrator: AppHubApplicationOrchestrator =
        SageInjector.getInstance(AppHubApplicationOrchestrator::class.java),
    private val notificationCreator: NotificationCreator =
        SageInjector.getInstance(NotificationCreator::class.java),
    private val appHubUrl: String? = null,
    private val sageToolWindowLogBuilder: SageToolWindowLogBuilder = SageToolWindowLogBuilder()
    ) : SwingWorker<Any, Any>(), Disposable {

    /**
     * The header is computed once at construction; with a null tenantConfig it ends in an empty
     * alias, for example "Deploying myApp to :".
     */
    private val DEPLOY_BACKGROUND_HEADER: String = "Deploying $appId to ${tenantConfig?.lookupAlias ?: ""}:"

    /**
     * This method handles all of the work of the deploy process
     */
    override fun doInBackground(): Any {
        // This stays false on the build-failure path, which is the only way to return false
        // without throwing.
        var deployedSuccessfully = false

        try {
            DeployDialogState.setAppInProgress(this.appId)
            displayStatus(STATUS_PROPERTY, "", "Uploading App...")
            firePropertyChange(STATUS_PROPERTY, "", "Uploading app...")

            // progressInterval is 100 / 3 = 33 by integer division, so the two increments reach
            // 66; the final steps set progress straight to 100, so the remainder of 1 is never
            // lost.
            incrementProgress(progressInterval)
            displayStatus(STATUS_PROPERTY, "", "Building App...")

            var deployResponse: AppHubDeployResponse
            // The lambda forwards whatever the orchestrator passes on build failure to the log
            // builder, together with appId and project.
            val buildResponse = appHubAppOrchestrator.buildAppVersion(project, appId) {
                sageToolWindowLogBuilder.writeLogsOnBuildFailureCallback(it, appId, project) }
            sageToolWindowLogBuilder.writeLogsOnBuildCompletion(buildResponse, appId, project)

            // Only SUCCEEDED continues to the deploy; every other build state takes the "Build
            // Failed" branch.
            if (buildResponse.status == AppHubBuildState.SUCCEEDED) {
                displayStatus(STATUS_PROPERTY, "", "Deploying App...")

                incrementProgress(progressInterval)

                // A null tenantConfig throws a NullPointerException here, and the generic catch
                // below logs it and rethrows it.
                deployResponse = appHubAppOrchestrator.deployApp(project, appId, tenantConfig!!)
                if (deployResponse.success) {
                    displayStatus(STATUS_PROPERTY, "", "Success")
                    // A background log entry is written only when the dialog is hidden and a hub
                    // URL was supplied.
                    if (!DeployDialogState.getIsVisible() && appHubUrl != null) {
                        // Write a successful deploy message to the background log panel
                        SageToolWindowLogger.addMessage("$DEPLOY_BACKGROUND_HEADER $appHubUrl",
                            ConsoleViewContentType.LOG_INFO_OUTPUT, project)
                    }
                    val notification = notificationCreator.createGenericNotification(
                        Message.withArgs(
                            "Successfully deployed app {appId} to {tenant}",
                            appId, tenantConfig?.lookupAlias),
                        "Deploy to tenant",
                        "",
                        NotificationType.INFORMATION)
                    NotificationBusWrapper.notify(notification, project)
                    deployedSuccessfully = true
                    // Jumping straight to 100 from 66 is allowed, because SwingWorker only rejects
                    // values outside 0..100.
                    progress = 100
                } else {
                    // The deploy call itself returned a failure.
                    val apiResponse = deployResponse.commonRequestId + "\n" + deployResponse.errorMessage
                    // Non-production environments show the request id plus the server error
                    // message, while other environments show only the request id.
                    val errorMessage = if (CageEnvironment.isNonProdEnvironment) {
                        Message.withArgs("An error was encountered during deploy.\n\n{apiResponse}", apiResponse)
                    } else {
                        Message.withArgs("An error was encountered during deploy.\n\n{crid}", deployResponse.commonRequestId)
                    }
                    SageToolWindowLogger.addMessage(
                        errorMessage,
                        ConsoleViewContentType.LOG_ERROR_OUTPUT,
                        project
                    )
                    // This exception is caught by the generic catch below, which sets progress to
                    // 100, logs it and rethrows it to whoever calls get().
                    throw Exception(errorMessage)
                }
            } else {
                displayStatus(STATUS_PROPERTY, "", "Build Failed")
                progress = 100
            }

        } catch (timeout: TimeoutException) {
            // Log the timeout and report it as a service availability problem.
            progress = 100
            // The original timeout goes only to the log, and callers receive a plain Exception
            // with a fixed message instead.
            logger.error(timeout)
            throw Exception("Service timed out. Check service availability and try again.")
        } catch (ex: Exception) {
            progress = 100
            logger.error(ex)
            // SwingWorker hands the rethrown exception to get() callers wrapped in an
            // ExecutionException.
            throw ex

        } finally {
            DeployDialogState.resetAppInProgress()
        }
        return deployedSuccessfully
    }

    /**
     * SwingWorker's setProgress throws IllegalArgumentException outside 0..100, so the number of
     * increments times 33 must stay within that range.
     */
    private fun incrementProgress(progressInterval: Int) {
        progress += progressInterval
    }

    /**
     * When the dialog is hidden, oldVal is ignored and only newVal is written after the header.
     */
    private fun displayStatus(propertyName: String, oldVal: String?, newVal: String) {
        if (DeployDialogState.getIsVisible()) {
            firePropertyChange(propertyName, oldVal, newVal)
        } else {
            SageToolWindowLogger.addMessage("$DEPLOY_BACKGROUND_HEADER $newVal",
                ConsoleViewContentType.LOG_INFO_OUTPUT, project)
        }

    }

    override fun dispose() {
    }

    companion object {
        private val logger = Logger.getInstance(DeployWorker::class.java)
        /**
         * The step count sets progressInterval only; the code itself has two increments plus a
         * final jump to 100.
         */
        private const val DEPLOY_STEPS = 3
        const val progressInterval = 100 / DEPLOY_STEPS
        const val STATUS_PROPERTY = "DEPLOY_STEP"
    }
}
