/*
 * Adapts the stored developer, tenant and telemetry tokens to the TokenStore interface. Every
 * method ignores the profile argument and returns the same tokens for any session.
 */
package com.ixtatra.sage.request

import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.telemetry.TelemetryTokenManager
import com.ixtatra.wcptools.auth.TokenStore
import com.ixtatra.wcptools.auth.WcpAccessToken
import com.ixtatra.wcptools.core.config.SessionProfile

object WcpCoreAuthTokenProvider: TokenStore {
    override fun getWcpAccessToken(profile: SessionProfile): WcpAccessToken {
        return WcpAccessToken(AccessTokenManager.developerAccessToken, 0L, "")
    }

    override fun getTenantAccessToken(profile: SessionProfile): String {
        return AccessTokenManager.getTenantAccessToken()
    }

    override fun getTelemetryAccessToken(profile: SessionProfile): String? {
        val token = TelemetryTokenManager.getToken()
        // An empty telemetry token becomes null, so callers see a missing token instead of an
        // empty string. A non-empty token is returned unchanged.
        return token.ifEmpty { null }
    }
}
