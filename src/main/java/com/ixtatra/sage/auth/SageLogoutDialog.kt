/*
 * Shows the post-logout prompt and opens the developer-site sign-in page in the system browser. In
 * the logout flow, show runs first and clears session and tokens, so any later browser login
 * starts from an empty state. The Octopaas instance comes from SageInjector once, when the object
 * initializes.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.sage.module.SageInjector
import java.awt.Desktop
import java.net.URI
import javax.swing.JOptionPane

object SageLogoutDialog {
    private val octopaas : Octopaas = SageInjector.getInstance(Octopaas::class.java)

    /**
     * Opens the Extend login page in the user's default web browser and returns its URL.
     */
    fun openLoginPage(): String {
        val authenticationURL = octopaas.getDevSiteAuthenticationURL()
        Desktop.getDesktop().browse(URI.create(authenticationURL))
        return authenticationURL
    }

    fun show(logoutMessage: String): Int {
        SessionProfileManager.resetSession()
        AccessTokenManager.clearAllTokens()
        val options = arrayOf<String>(
                "Log In",
                "Close")
        // With a null parent the dialog is centered on screen; closing its window returns
        // CLOSED_OPTION (-1), which callers treat the same as Close.
        return JOptionPane.showOptionDialog(null, logoutMessage, "Log Out",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.DEFAULT_OPTION, null, options, null)
    }
}
