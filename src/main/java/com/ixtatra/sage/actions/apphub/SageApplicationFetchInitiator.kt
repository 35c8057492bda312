/*
 * Supplies App Hub wording and icons for the download dialog of the shared application fetch flow.
 * The fetching and file locating are handled by the base class.
 */
package com.ixtatra.sage.actions.apphub

import com.google.inject.Inject
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.actions.fetch.ApplicationFetchInitiator
import com.ixtatra.cage.module.IconProvider
import com.ixtatra.cage.project.VirtualFileLocator
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons

class SageApplicationFetchInitiator @Inject constructor(appHubFetcher: AppHubFetcher,
                                                        iconProvider: IconProvider,
                                                        virtualFileLocator: VirtualFileLocator) :
        ApplicationFetchInitiator(appHubFetcher, iconProvider, virtualFileLocator) {

    /**
     * The list is shown with the initial value pre-selected. Whatever inputString the dialog
     * returns is handed back to the base class as the choice.
     */
    override fun showChooseApplicationDialog(applications: List<String>, initialValue: String): String? {
        return SageDialogCreator.showChooseDialogWithCustomButtons(null,
                "Select an app to download",
                "Download from App Hub",
                SageIcons.APP_ICON_64,
                applications.toTypedArray(),
                initialValue,
                arrayOf("Download", Messages.getCancelButton()),
                0).inputString
    }
}
