/*
 * Fetches a build's logs from AppHub on a pooled thread and writes them to the Sage tool window.
 * The two public entry points branch on the build's state, pick a default console content type and
 * start the log fetch; failures and timeouts also get a modal error dialog. The fetch waits 15
 * seconds, then polls getBuildLogs while the status is "PROCESSING". Once the status is "COMPLETE"
 * it downloads the log text from the returned location. Any other final status writes nothing
 * further.
 */
package com.ixtatra.sage.widgets

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.toolWindow.SageToolWindowLogger
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.AppHubRequester
import com.ixtatra.wcptools.core.Build
import com.ixtatra.wcptools.core.io.AppHubBuildState
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SageToolWindowLogBuilder {
    /**
     * Resolved once, when the builder is constructed, and reused for every poll and download.
     */
    val appHubRequester: AppHubRequester = ServiceManager.getService(AppHubRequester::class.java)

    fun writeBuildLogsToSageToolWindow(
            buildId: String,
            appId: String,
            contentType: ConsoleViewContentType = ConsoleViewContentType.LOG_INFO_OUTPUT,
            project: Project) {
        // Written on the caller's thread, before the background work starts, so it appears at
        // once.
        SageToolWindowLogger.addInfoMessage("Retrieving build logs...", project)

        ApplicationManager.getApplication().executeOnPooledThread() {
            // Blocks only the pooled thread; the caller returns right away.
            Thread.sleep(15000) // time buffer before the build logs are requested

            // The clock starts after the 15-second sleep, so the sleep does not count toward the
            // timeout.
            val startTime = System.currentTimeMillis()
            val minuteTimeoutInSeconds = 60
            var timeElapsedInSeconds = 0L
            var buildLogsResponse = appHubRequester.getBuildLogs(buildId, project)

            while (buildLogsResponse.status == "PROCESSING") {
                // Checks the elapsed time from the previous poll. toSeconds truncates and the test
                // is strict, so 60.9 s counts as 60 and passes; the exception fires only once 61
                // whole seconds have elapsed.
                if (timeElapsedInSeconds > minuteTimeoutInSeconds) {
                    throw TimeoutException(
                            Message.withArgs("Request for build logs for {buildId} timed out.", buildId))
                }
                buildLogsResponse = appHubRequester.getBuildLogs(buildId, project)
                timeElapsedInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
            }

            // Any status other than "COMPLETE" that ends the loop falls through silently.
            if (buildLogsResponse.status == "COMPLETE") {
                val buildLogsOutput = appHubRequester.getBuildLogDetails(buildLogsResponse.location, buildId, project)
                // Only users allowed to edit promoted models get per-line colouring. Everyone else
                // gets the whole text as one message in the caller's content type.
                if (SessionProfileManager.canEditPromotedModels(appId, project)) {
                    val buildLogsByLine = buildLogsOutput.split("\n")
                    for (line in buildLogsByLine) {
                        // The first match wins. A line with both "[error]" and "[info]" shows as
                        // an error, and untagged lines use the caller's default.
                        val indicatedContentType = when {
                            line.contains("[error]") -> ConsoleViewContentType.LOG_ERROR_OUTPUT
                            line.contains("[warning]") -> ConsoleViewContentType.LOG_WARNING_OUTPUT
                            line.contains("[info]") -> ConsoleViewContentType.LOG_INFO_OUTPUT
                            else -> contentType
                        }

                        SageToolWindowLogger.addMessage(line, indicatedContentType, project)
                    }
                } else {
                    SageToolWindowLogger.addMessage(buildLogsOutput, contentType, project)
                }
            }
        }
    }

    /**
     * SUCCEEDED logs as info. FAILED logs as errors and shows a dialog. Every other state is
     * reported as a timeout, then logs and dialogs the same way.
     */
    fun writeLogsOnBuildCompletion(buildStatus: Build, appId: String, project: Project) {
        when (buildStatus.status) {
            AppHubBuildState.SUCCEEDED -> writeBuildLogsToSageToolWindow(
                    buildStatus.id,
                    appId,
                    ConsoleViewContentType.LOG_INFO_OUTPUT,
                    project)
            AppHubBuildState.FAILED -> {
                writeBuildLogsToSageToolWindow(
                        buildStatus.id,
                        appId,
                        ConsoleViewContentType.LOG_ERROR_OUTPUT,
                        project)
                showErrorDialog("Build failed with an error. Check the build logs in the Workday Extend Tool Window for additional information.")
            }
            else -> {
                SageToolWindowLogger.addErrorMessage(
                        Message.withArgs("Build '{buildId}' timed out", buildStatus.id),
                        project)
                writeBuildLogsToSageToolWindow(
                        buildStatus.id,
                        appId,
                        ConsoleViewContentType.LOG_ERROR_OUTPUT,
                        project)
                showErrorDialog("Build timed out. Check build logs in the Workday Extend Tool Window for additional information and try again.")
            }
        }
    }

    /**
     * Does nothing unless the build is FAILED.
     */
    fun writeLogsOnBuildFailureCallback(buildStatus: Build, appId: String, project: Project) {
        if (buildStatus.status == AppHubBuildState.FAILED) {
            SageToolWindowLogger.addErrorMessage(
                    Message.withArgs("Build {buildId} failed with an error.", buildStatus.id),
                    project)
            writeBuildLogsToSageToolWindow(
                    buildStatus.id,
                    appId,
                    ConsoleViewContentType.LOG_ERROR_OUTPUT,
                    project)
            showErrorDialog("Build failed with an error. Check the build logs in the Workday Extend Tool Window for additional information.")
        }
    }

    /**
     * Queues the dialog on the event dispatch thread, so it can be called from any thread. The
     * title is "Build Failed" even for timeouts.
     */
    private fun showErrorDialog(message: String) {
        ApplicationManager.getApplication()
                .invokeLater { Messages.showErrorDialog(message, "Build Failed") }
    }
}
