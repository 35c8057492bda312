/*
 * Opens the documentation URL in the system's default browser, with metrics and error dialogs
 * handled by the base class.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.sage.auth.SageBaseUrlProvider
import com.ixtatra.sage.module.SageInjector
import java.awt.Desktop
import java.net.URI

/**
 * Opens the documentation URL from SageBaseUrlProvider in your default browser.
 */
open class OpenDocumentationAction : BaseSageAction("Open Documentation") {

    private val baseUrlBuilder: SageBaseUrlProvider = SageInjector.getInstance(SageBaseUrlProvider::class.java)

    override fun getMetricActionName(): String =
        "OpenDocumentation"

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // A malformed URL or a desktop without browse support throws here; invokeAction catches it
        // and shows it under the error title below.
        Desktop.getDesktop().browse(URI(baseUrlBuilder.getDocumentationUrl()))
    }

    override fun getActionErrorTitle(): String =
        "Failed to Open Documentation"
}
