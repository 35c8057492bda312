/*
 * Keeps the current session profile and a single-org flag as process-wide state. setSession stores
 * them, and both reset methods clear them along with service and region state. getSession shows an
 * error dialog and throws when no profile is set, so code that may run while logged out should
 * check isSessionInitialized first. canEditPromotedModels combines the session's permissions with
 * an org identifier derived from the app id and the app's manifest.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.cage.auth.UserProfileManager
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.wcptools.core.config.SessionProfile

object SessionProfileManager {

    private val logger = Logger.getInstance(SessionProfileManager::class.java)

    private var sessionProfile: SessionProfile? = null
    private var isSingleOrgUser: Boolean = false


    fun setSession(sessionProfile: SessionProfile, isSingleOrgUser: Boolean = false) {
        logger.info("Setting session to ${sessionProfile.organization.uuid} and isSingleOrgUser is $isSingleOrgUser")
        this.sessionProfile = sessionProfile
        this.isSingleOrgUser = isSingleOrgUser
    }

    fun getSession(): SessionProfile {
        if (sessionProfile == null) {
            Messages.showErrorDialog("Log in to Workday Extend to continue", "Error")
            throw Exception("Session not instantiated")
        } else {
            return this.sessionProfile as SessionProfile
        }
    }

    fun isSessionInitialized(): Boolean {
        return sessionProfile != null
    }

    fun getIsSingleOrgUser(): Boolean {
        return isSingleOrgUser
    }

    fun resetSession() {
        logger.info("Resetting session")
        WcpCoreServiceProvider.resetServices()
        AccessTokenManager.clearTenantAccessToken()
        RegionManager.resetRegion()
        UserProfileManager.resetUserProfile()
        this.isSingleOrgUser = false
        this.sessionProfile = null
    }

    /**
     * Clears services, region and the session like resetSession, but keeps the tenant access token
     * and user profile that resetSession would wipe.
     */
    fun resetSessionWithoutClearingToken() {
        WcpCoreServiceProvider.resetServices()
        RegionManager.resetRegion()
        this.isSingleOrgUser = false
        this.sessionProfile = null
    }

    /**
     * Returns false when there is no session or the session lacks the alloweditpromoted
     * permission. Otherwise a non-empty org identifier must equal the session's short id, and an
     * empty identifier allows editing. Example: app id myapp_abc with short id abc gives
     * identifier abc, so the result is true.
     */
    fun canEditPromotedModels(appId: String, project: Project): Boolean {
        if (isSessionInitialized()){
            val orgIdentifier = getOrgIdentifier(appId, sessionProfile?.organization?.shortId!!, project)
            return if (!sessionProfile!!.organizationPermissions.contains("extend.model.alloweditpromoted")) {
                false
            } else if (orgIdentifier.isNotEmpty()) {
                orgIdentifier == sessionProfile?.organization?.shortId
            } else {
                true
            }
        } else {
            return false
        }
    }

    fun getOrgIdFromSession(): String? {
        return if (isSessionInitialized()) {
            sessionProfile!!.organization.uuid
        } else {
            null
        }
    }

    /**
     * Returns the short id itself when the app id ends with it. Otherwise, if the manifest read
     * from the app folder has an id, it returns the text after the last underscore, or empty when
     * there is none; failing both it returns empty. Example: myapp_xyz with short id abc and a
     * manifest id gives xyz.
     */
    fun getOrgIdentifier(applicationId: String, orgShortId: String, project: Project): String {
        val appDir = SageVirtualFileLocator().findAppFolder(project, applicationId)
        val appHubApp = AppManifestFileManager().readAppFromManifest(appDir)
        return if (applicationId.endsWith(orgShortId)) {
            orgShortId
        } else if (appHubApp?.id != null) {
            applicationId.substringAfterLast("_", "")
        } else {
            ""
        }
    }
}
