/*
 * Adapts the shared push flow to apps that are described by a manifest. It finds the current app's
 * reference id from the file in the active editor. It also shows an App Hub styled dialog for
 * picking which app to upload.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.actions.ApplicationChooser
import com.ixtatra.cage.actions.ApplicationPushInitiator
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.project.DataManagerUtil
import com.ixtatra.cage.writer.ApplicationPusher
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons
import javax.inject.Inject

class SageApplicationPushInitiator @Inject constructor(private val applicationPusher: ApplicationPusher,
                                                       private val applicationChooser: ApplicationChooser,
                                                       private val appManifestFileManager: AppManifestFileManager) :
        ApplicationPushInitiator(applicationPusher, applicationChooser) {

    /**
     * Path: active editor file, then its app directory, then the manifest, then the reference id.
     * The result is null when there is no app directory or the manifest yields no app.
     */
    override fun getCurrentlySelectedAppId(project: Project): String? {
        val activeFile = DataManagerUtil.getActiveFileFromDataContext()
        val appDir = AppNameFinder.getAppDirFromFileForSage(activeFile) ?: return null
        val appHubApp = appManifestFileManager.readAppFromManifest(appDir)
        return appHubApp?.referenceId
    }

    /**
     * The action text goes through Message.withArgs to fill the prompt, and label becomes the
     * dialog title. The dialog offers Upload and Cancel. Its inputString is returned as the chosen
     * app.
     */
    override fun chooseApplication(applications: Array<String>, action: String, label: String, initialValue: String): String? {
        return SageDialogCreator.showChooseDialogWithCustomButtons(null,
                Message.withArgs("Select an app to {action}.", action),
                label,
                SageIcons.APP_ICON_64,
                applications,
                initialValue,
                arrayOf("Upload", Messages.getCancelButton()),
                0).inputString
    }
}
