/*
 * Ends a session: it asks the server, at the logout route, to invalidate the developer token. It
 * then resets the session profile and clears all stored tokens.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.AccessTokenFetcher
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.cage.widget.DeployDialogState
import com.ixtatra.sage.module.SageInjector

class SageLogout {

  fun logout() {
    val octopaas = SageInjector.getInstance(Octopaas::class.java)
    val accessTokenFetcher = AccessTokenFetcher()

    val logoutURL = octopaas.getLogoutRoute()
    DeployDialogState.setIsVisible(true)
    // This must run before clearAllTokens, because it sends the developer token that is still
    // held.
    accessTokenFetcher.invalidateAccessToken(logoutURL, AccessTokenManager.developerAccessToken)
    SessionProfileManager.resetSession()
    AccessTokenManager.clearAllTokens()
  }
}
