// Stand-in of the maker's cage library: com.ixtatra.cage.actions.fetch.ApplicationFetchInitiator.
package com.ixtatra.cage.actions.fetch

import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.module.CageInjector
import com.ixtatra.cage.module.IconProvider
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.project.VirtualFileLocator

abstract class ApplicationFetchInitiator(
    private val fetcher: ApplicationFetcher,
    @Suppress("UNUSED_PARAMETER") iconProvider: IconProvider,
    private val virtualFileLocator: VirtualFileLocator
) {
    /** Null when cancelled. */
    abstract fun showChooseApplicationDialog(applications: List<String>, initialValue: String): String?

    /** Lists the remote apps, lets the user pick one (preselecting [selectedAppId]) and downloads it. */
    fun initiateFetchApp(project: Project, selectedAppId: String?) {
        val remoteIds = fetcher.fetchOrderedApplicationIds()
        if (remoteIds.isEmpty()) {
            Messages.showErrorDialog("There is no app in App Hub to download.", "Download from App Hub")
            return
        }
        val initial = remoteIds.firstOrNull { it == selectedAppId || AppNameFinder.getAppIdWithoutOrgIdentifier(it) == selectedAppId }
            ?: remoteIds.first()
        val chosen = showChooseApplicationDialog(remoteIds, initial) ?: return
        fetchApps(mutableListOf(chosen), project)
    }

    /** Downloads the apps synchronously and refreshes their folders; failures propagate to the calling action. */
    fun fetchApps(appIds: MutableList<String>, project: Project) {
        fetcher.fetchApplications(appIds, project)
        virtualFileLocator.findAppsFolder(project)?.refresh(false, true)
        val notification = CageInjector.getInstance(NotificationCreator::class.java).createGenericNotification(
            "Downloaded ${appIds.joinToString(", ")} from App Hub.", "Download from App Hub", "", NotificationType.INFORMATION
        )
        NotificationBusWrapper.notify(notification, project)
    }
}
