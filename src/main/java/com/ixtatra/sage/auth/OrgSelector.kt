/*
 * Sets up the user's company session after sign-in. instantiateOrgSession returns at once if a
 * session already exists; otherwise it fetches the user's organizations and branches on how many
 * there are. With none, it resets the session and shows an error. With one, it uses that
 * organization directly. With several, it opens a chooser on the UI thread and falls back to a
 * logout prompt if the user cancels. Whichever organization is picked goes to
 * initializeSessionProfile, which fetches its permissions and stores the resulting profile in
 * SessionProfileManager.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.sage.request.getWithTimeout
import com.ixtatra.sage.widgets.DialogResponse
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.wcptools.auth.UserOrganization
import com.ixtatra.wcptools.auth.io.AssociationType
import icons.SageIcons
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import javax.swing.Icon

class OrgSelector {

    companion object {
        private val logger = Logger.getInstance(OrgSelector::class.java)
    }

    private val sageLogout: SageLogout = SageLogout()

    private fun showSelectOrgDialog(project: Project?, title: String, values: Array<UserOrganization>): UserOrganization? {
        val userOrgs: Array<String> = values
            .map {
                // The Primary suffix changes only the displayed text; the list keeps the same
                // order as values.
                if (it.associationType == AssociationType.PRIMARY) {
                    "${it.name} (Primary)"
                } else {
                    it.name
                }
            }
            .toTypedArray()

        val icon: Icon = SageIcons.APP_ICON_64
        val buttonOptions = arrayOf(
            "Continue",
            Messages.getCancelButton()
        )

        val dialogResponse: DialogResponse = SageDialogCreator.showChooseDialogWithCustomButtons(
            project = project,
            message = "Select a Company",
            title = title,
            icon = icon,
            values = userOrgs,
            initialValue = "Select Company",
            buttonOptions = buttonOptions,
            defaultButton = 0
        )

        // Because the labels keep the order of values, the dialog's index maps straight back into
        // values; for example, index 2 returns values[2], and any negative index means nothing was
        // chosen.
        return if (dialogResponse.selectedIndex > -1) values[dialogResponse.selectedIndex] else null
    }

    /**
     * Reached only after the chooser was cancelled. Picking Select Company reopens the chooser and
     * returns its result, which can be null again; any other answer returns null.
     */
    private fun showLogoutDialog(project: Project?, title: String, values: Array<UserOrganization>): UserOrganization? {

        val buttonOptions = arrayOf(
            "Log Out",
            "Select Company"
        )

        val logoutOption = SageDialogCreator.showOkCancelDialogWithCustomText(
            message = "You'll be logged out of Workday Extend if you don't select a company. Do you want to log out?",
            title = "Log out of Workday Extend",
            options = buttonOptions,
            icon = SageIcons.APP_ICON_64
        )

        // index 1 is the "Select Company" option
        return if (logoutOption == 1) {
            showSelectOrgDialog(project, title, values)
        } else {
            null
        }
    }

    /**
     * Returns true only when a session is in place at the end, and false when the user has no
     * organizations or ends up logged out. The network calls block the calling thread, while
     * dialogs run on the UI thread under the given modality state.
     */
    fun instantiateOrgSession(project: Project?, title: String, modalityState: ModalityState): Boolean {
        if (SessionProfileManager.isSessionInitialized()) {
            return true
        }

        val userService = WcpCoreServiceProvider.getUserService()
        logger.info(
            "Fetching org info with proxy host: " +
                "${WcpCoreServiceProvider.currentProxySettings?.hostname} and port: " +
                "${WcpCoreServiceProvider.currentProxySettings?.port}"
        )
        // Blocks on the organization request through getWithTimeout before any branch is taken.
        val orgs = getWithTimeout(GlobalScope.future {
            userService.getUserOrganizations(AccessTokenManager.getWcpAccessToken())
        })

        // check if no org is present
        if (orgs.isEmpty()) {
            SessionProfileManager.resetSession()
            ApplicationManager.getApplication().invokeAndWait({
                Messages.showErrorDialog(
                    "Your user account is not associated with a company. " +
                        "Contact your Company Administrator to add you to your company.",
                    "Error"
                )
            }, modalityState)
            return false
        }
        // check if single org is present
        if (orgs.size == 1) {
            logger.info("One org found, setting session")
            // The true flag records a single-org user in the stored session.
            initializeSessionProfile(orgs.first(), true)
            return true
        }

        logger.info("Multiple orgs found, showing org selector")
        // This is written inside the invokeAndWait block. invokeAndWait returns only after that
        // block has run, so the value is settled when it is returned.
        var isOrgInstantiated = false
        ApplicationManager.getApplication().invokeAndWait({
            val selectedOrg = showSelectOrgDialog(project, title, orgs.toTypedArray())
            if (selectedOrg != null) {
                initializeSessionProfile(selectedOrg, false)
                isOrgInstantiated = true
            } else {
                val reselectedOrg = showLogoutDialog(project, title, orgs.toTypedArray())
                if (reselectedOrg == null) {
                    // Declining a company in both dialogs logs the user out and leaves
                    // isOrgInstantiated false.
                    sageLogout.logout()
                } else {
                    initializeSessionProfile(reselectedOrg, false)
                    isOrgInstantiated = true
                }
            }
        }, modalityState)

        return isOrgInstantiated
    }

    /**
     * Permissions are requested by the organization's uuid. Both the organization and its
     * permission list feed getSessionProfile, and the result is stored together with the
     * single-org flag.
     */
    private fun initializeSessionProfile(org: UserOrganization, isSingleOrgUser: Boolean) {
        val permissions = getWithTimeout(GlobalScope.future {
            WcpCoreServiceProvider.getUserService()
                .getUserPermissions(org.uuid, AccessTokenManager.getWcpAccessToken())
        })

        SessionProfileManager.setSession(
            WcpCoreServiceProvider.getUserService().getSessionProfile(org, permissions.permissions),
            isSingleOrgUser
        )
    }
}
