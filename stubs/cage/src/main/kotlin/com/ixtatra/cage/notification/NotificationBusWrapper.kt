// Stand-in of the maker's cage library: posts notifications on the host's notification bus.
package com.ixtatra.cage.notification

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project

object NotificationBusWrapper {
    fun notify(notification: Notification, project: Project) {
        Notifications.Bus.notify(notification, project)
    }
}
