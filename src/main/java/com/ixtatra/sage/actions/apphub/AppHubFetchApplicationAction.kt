/*
 * Downloads apps from App Hub through SageApplicationFetchInitiator. A right-click with an app
 * selected fetches just that app as a one-element list. Any other entry, including a right-click
 * with nothing selected, goes through initiateFetchApp with the selection, which may be null.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.module.SageInjector

class AppHubFetchApplicationAction : BaseSageAuthenticatedAction("Download from App Hub") {
    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        val selectedAppId = AppNameFinder.getAppSelectionFromContextForSage(actionEvent)
        if (isRightClickAction(actionEvent) && selectedAppId != null) {
            fetchInitiator.fetchApps(mutableListOf(selectedAppId), project)
        } else {
            fetchInitiator.initiateFetchApp(project, selectedAppId)
        }
    }

    /**
     * Although this property is declared after executeAction, it is initialized during
     * construction, so it is set before any action runs.
     */
    private val fetchInitiator = SageInjector.getInstance(SageApplicationFetchInitiator::class.java)

    override fun getActionErrorTitle() = "Couldn't Download App(s)"

    override fun login() {
        sageLogin.loginWithFetch()
    }

    override fun getMetricActionName() = "DownloadFromAppHub"
}
