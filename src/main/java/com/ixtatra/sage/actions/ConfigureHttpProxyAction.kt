/*
 * Opens the IDE settings dialog for the current project with the page named by PROXY_SETTING
 * selected; metrics and error dialogs come from the base class.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

/**
 * Action for configuring the Http Proxy
 */
class ConfigureHttpProxyAction : BaseSageAction("Configure HTTP Proxy") {

    companion object {
        /**
         * Passed as the name of the settings page to select, so it must match that page's shown
         * name.
         */
        private const val PROXY_SETTING = "HTTP Proxy"
    }

    override fun getMetricActionName() = "ConfigureProxy"

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(
                project,
                PROXY_SETTING
        )
    }

    override fun getActionErrorTitle(): String =
        "Error"
}
