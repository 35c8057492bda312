/*
 * Base for IDE menu actions that share metrics and error handling. actionPerformed records a usage
 * metric, then invokeAction checks that a project is open, runs the subclass's executeAction and
 * turns any exception into an error metric plus a dialog through handleException. Subclasses
 * supply the metric name, the work itself and the error dialog title. An unauthorized exception
 * leads to a logout prompt that can open the login page, instead of a plain error dialog.
 */
package com.ixtatra.sage.actions

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.telemetry.MetricsService
import com.ixtatra.sage.auth.SageLogoutDialog
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.WcpCoreRequestExceptionHandler
import com.ixtatra.wcptools.core.WcpApiUnauthorizedException
import com.ixtatra.wcpui.doctor.json.ObjectMapperProvider
import javax.swing.Icon

/**
 * Base class for all Sage Platform actions.
 */
abstract class BaseSageAction(
    text: String,
    icon: Icon? = null,
    protected val metricsService: MetricsService = ServiceManager.getService(MetricsService::class.java)
) : AnAction(text, "", icon) {

    /**
     * Matched as a substring of the action's registered id in isRightClickAction.
     */
    companion object {
        const val RIGHT_CLICK_ACTION_IDENTIFIER = "rightclick"
        private val objectMapper: ObjectMapper = ObjectMapperProvider.getInstance().getBaseObjectMapper()
    }

    /**
     * Used as the metric key in every usage and error record this class sends.
     */
    abstract fun getMetricActionName(): String

    protected abstract fun executeAction(actionEvent: AnActionEvent, project: Project)

    abstract fun getActionErrorTitle(): String

    /**
     * Usage is recorded before the project check, so a click is counted even when no project is
     * open.
     */
    override fun actionPerformed(actionEvent: AnActionEvent) {
        metricsService.recordUsage(
                getMetricActionName(),
                actionEvent.place,
                AppNameFinder.getAppSelectionFromContextForSage(actionEvent.dataContext),
                SessionProfileManager.getOrgIdFromSession()
        )
        invokeAction(actionEvent)
    }

    /**
     * Protected so subclasses that override actionPerformed, such as a login gate, can still reuse
     * the project check and error handling.
     */
    protected fun invokeAction(actionEvent: AnActionEvent) {
        if (isProjectNonNull(actionEvent)) {
            try {
                // The non-null assertion holds because isProjectNonNull just returned true for
                // this same event.
                executeAction(actionEvent, actionEvent.project!!)
            } catch (ex: Exception) {
                // The recorded error class comes from the unwrapped exception, while the message
                // is taken from the outer exception.
                metricsService.recordError(
                        getMetricActionName(),
                        actionEvent.place,
                        WcpCoreRequestExceptionHandler.unwrapException(ex)?.javaClass?.name,
                        ex.message,
                        AppNameFinder.getAppSelectionFromContextForSage(actionEvent.dataContext),
                        SessionProfileManager.getOrgIdFromSession()
                )
                // The subclass title becomes the dialog title; the body text is derived from the
                // exception.
                handleException(ex, getActionErrorTitle())
            }
        }
    }

    /**
     * Not a pure check: when it returns false it has already recorded an error metric and shown a
     * modal dialog.
     */
    protected fun isProjectNonNull(actionEvent: AnActionEvent): Boolean {
        if (actionEvent.project == null) {
            metricsService.recordError(
                    getMetricActionName(),
                    actionEvent.place,
                    "Unable to find an IntelliJ project in your environment.",
                    "Make sure you have a project open",
                    AppNameFinder.getAppSelectionFromContextForSage(actionEvent.dataContext),
                    SessionProfileManager.getOrgIdFromSession()
            )
            Messages.showErrorDialog(
                    "Make sure you have a project open",
                    "Unable to find an IntelliJ project in your environment."
            )
            return false
        }
        return true
    }

    /**
     * A lookup that throws, for example when the action has no registered id and contains is
     * called on null, is treated as not a right-click action.
     */
    open fun isRightClickAction(actionEvent: AnActionEvent): Boolean {
        val actionManager = actionEvent.getActionManager()

        return try
        {
            val actionId = actionManager.getId(this)
            actionId.contains(RIGHT_CLICK_ACTION_IDENTIFIER)
        }
        catch (ex: Exception)
        {
            false
        }
    }

    /**
     * If a WcpApiUnauthorizedException is passed, the session has expired. Otherwise, shows the application
     * exception message provided by WcpCoreRequestExceptionHandler.
     */
    fun handleException(ex: Exception, dialogMessage: String) {
        // Only an OK answer opens the login page; any other answer closes the prompt with nothing
        // more done.
        if (ex is WcpApiUnauthorizedException) {
            val dialogResult = SageLogoutDialog.show("Your Workday Extend session has expired. Log in to Workday Extend and try again.")
            if (dialogResult == Messages.OK) {
                SageLogoutDialog.openLoginPage()
            }
        } else {
            // dialogMessage is passed as the dialog's title, not its body.
            val errorMessage = WcpCoreRequestExceptionHandler.getApplicationExceptionMessage(ex)
            Messages.showErrorDialog(errorMessage, dialogMessage)
        }
    }
}
