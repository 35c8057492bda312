/*
 * Uploads an app to App Hub through SageApplicationPushInitiator. A right-click with an app
 * selected pushes that app directly under a progress dialog. Any other entry calls
 * selectAndPushApplication with the dialog title, the "upload" verb and the possibly null
 * selection as the preselected app.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.module.SageInjector

class AppHubPushApplicationAction : BaseSageAuthenticatedAction("Upload to App Hub") {
    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        val selectedAppId = AppNameFinder.getAppSelectionFromContextForSage(actionEvent)
        if (isRightClickAction(actionEvent) && selectedAppId != null) {
            applicationPushInitiator.pushApplicationWithProgressDialog(project, selectedAppId)
        } else {
            applicationPushInitiator.selectAndPushApplication(project, "Upload to App Hub", "upload", selectedAppId)
        }
    }

    /**
     * Although this property is declared after executeAction, it is initialized in the
     * constructor, so it is ready before any action runs.
     */
    private val applicationPushInitiator = SageInjector.getInstance(SageApplicationPushInitiator::class.java)

    override fun getActionErrorTitle() = "Couldn't Upload App"

    override fun login() {
        sageLogin.loginWithSave()
    }

    override fun getMetricActionName() = "UploadToAppHub"
}
