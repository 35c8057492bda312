// Stand-in of the maker's cage library: com.ixtatra.cage.actions.ApplicationPushInitiator.
package com.ixtatra.cage.actions

import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.ixtatra.cage.module.CageInjector
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.writer.ApplicationPusher

abstract class ApplicationPushInitiator(
    private val pusher: ApplicationPusher,
    private val chooser: ApplicationChooser
) {
    abstract fun getCurrentlySelectedAppId(project: Project): String?

    /** [action] fills the prompt, [label] is the title; null when cancelled. */
    abstract fun chooseApplication(applications: Array<String>, action: String, label: String, initialValue: String): String?

    fun selectAndPushApplication(project: Project, title: String, action: String, initialValue: String?) {
        val apps = chooser.getAppIds(project)
        if (apps.isEmpty()) {
            Messages.showErrorDialog("There is no app in this project to $action.", title)
            return
        }
        val preselected = initialValue ?: getCurrentlySelectedAppId(project) ?: apps.first()
        val appId = chooseApplication(apps, action, title, preselected) ?: return
        pushApplicationWithProgressDialog(project, appId)
    }

    /** Pushes `apps/<appId>` synchronously; failures propagate to the calling action. */
    fun pushApplicationWithProgressDialog(project: Project, appId: String) {
        val appDir = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/apps/$appId")
            ?: throw IllegalStateException("The app folder apps/$appId doesn't exist.")
        if (!pusher.pushApp(project, appDir)) return
        val notification = CageInjector.getInstance(NotificationCreator::class.java)
            .createGenericNotification("$appId was uploaded to App Hub.", "Upload to App Hub", "", NotificationType.INFORMATION)
        NotificationBusWrapper.notify(notification, project)
    }
}
