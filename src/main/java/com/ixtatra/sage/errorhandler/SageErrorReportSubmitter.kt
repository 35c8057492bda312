package com.ixtatra.sage.errorhandler

import com.intellij.ide.DataManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.ErrorReportSubmitter
import com.intellij.openapi.diagnostic.IdeaLoggingEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.SubmittedReportInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.Consumer
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.project.getContextAsync
import com.ixtatra.cage.telemetry.MetricsService
import com.ixtatra.sage.module.SageInjector
import java.awt.Component

/**
 *
 * Used to collect messages on fatal errors and report them to metrics
 *
 */

class SageErrorReportSubmitter : ErrorReportSubmitter() {
    private val metricsService = ServiceManager.getService(MetricsService::class.java)
    private val logger: Logger = Logger.getInstance(SageErrorReportSubmitter::class.java)
    private val notificationCreator = SageInjector.getInstance(NotificationCreator::class.java)

    override fun getReportActionText(): String {
        return "Report to Workday Extend"
    }

    override fun submit(
        events: Array<out IdeaLoggingEvent>,
        additionalInfo: String?,
        parentComponent: Component,
        consumer: Consumer<in SubmittedReportInfo>,
    ): Boolean {

        // log the events in the logger and send them to metrics
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            // An expired developer token stops the report before anything is logged or recorded;
            // returning false tells the platform the report was not sent.
            Messages.showErrorDialog(
                "Log in to Workday Extend to continue",
                "Log in to Workday Extend"
            )
            return false
        }
        // Each event is logged and recorded on its own, so one report with several events gives
        // several metric records, all carrying the same additionalInfo as telemetry. The log is a
        // warning: an error would be registered as a new IDE error, to be reported again.
        events.forEach {
            logger.warn(it.throwable.toString(), it.throwable)
            metricsService.recordError(
                /* eventLevel = */ "FatalError",
                "Unknown",
                /* errorType = */ it.throwable::class.java.name,
                /* errorMessage = */ it.throwableText,
                /* telemetry = */ additionalInfo
            )
        }
        // Tells the IDE the events are reported, so they leave its list of unreported errors.
        consumer.consume(SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE))
        /// Let the user know that the error has been reported

        val project: Project? = try {
            // The project lookup is best effort: any exception leaves project null, which only
            // skips the confirmation notification.
            DataManager.getInstance().getContextAsync()?.getData(PlatformDataKeys.PROJECT)
        } catch (e: Exception) {
            null
        }
        if (project != null) {
            NotificationBusWrapper.notify(
                notificationCreator.createGenericNotification(
                    "You've successfully reported the error to Workday Extend.",
                    "Workday Extend Plugin for IntelliJ",
                    "",
                    NotificationType.INFORMATION
                ), project
            )
        }
        // True is returned once every event has been recorded, whether or not a notification was
        // shown.
        return true
    }
}
