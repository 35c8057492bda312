// Stand-in of the maker's cage library: builds the plug-in's balloon notifications.
package com.ixtatra.cage.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity

class NotificationCreator {
    fun createGenericNotification(content: String, title: String, subtitle: String, type: NotificationType): Notification =
        Notification(GROUP_ID, title, content, type).apply { if (subtitle.isNotEmpty()) setSubtitle(subtitle) }

    fun createSuccessNotification(appId: String): Notification =
        createGenericNotification("No problems were found in $appId.", "Validation", appId, NotificationType.INFORMATION)

    fun createLanguageServerValidationNotification(diagnostic: Diagnostic, fileName: String, project: Project, appName: String): Notification {
        val type = when (diagnostic.severity) {
            DiagnosticSeverity.Error -> NotificationType.ERROR
            DiagnosticSeverity.Warning -> NotificationType.WARNING
            else -> NotificationType.INFORMATION
        }
        val line = diagnostic.range?.start?.line?.let { ":${it + 1}" } ?: ""
        return createGenericNotification("$fileName$line: ${diagnostic.message}", "Validation", appName, type)
    }

    fun createModelValidationNotification(fileName: String, project: Project, message: String, appId: String, pointerToViolation: String? = null): Notification {
        val location = if (pointerToViolation.isNullOrEmpty()) "" else " at $pointerToViolation"
        return createGenericNotification("$fileName$location: $message", "Model validation", appId, NotificationType.ERROR)
    }

    companion object {
        const val GROUP_ID = "Sage"
    }
}
