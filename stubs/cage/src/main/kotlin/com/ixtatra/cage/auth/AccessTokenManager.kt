// Stand-in of the maker's cage library: holds the developer-site and tenant access tokens; expiry comes from the JWT `exp`.
package com.ixtatra.cage.auth

import com.ixtatra.cage.telemetry.TelemetryTokenManager
import com.ixtatra.wcptools.auth.WcpAccessToken

object AccessTokenManager {
    @Volatile
    private var developerToken = ""

    @Volatile
    private var tenantToken = ""

    @get:JvmName("developerAccessTokenProperty")
    val developerAccessToken: String
        get() = developerToken

    @get:JvmName("tenantAccessTokenProperty")
    val tenantAccessToken: String
        get() = tenantToken

    @get:JvmName("isTenantAccessTokenExpiredProperty")
    val isTenantAccessTokenExpired: Boolean
        get() = isExpired(tenantToken)

    fun getDeveloperAccessToken(): String = developerToken

    fun setDeveloperAccessToken(token: String) {
        developerToken = token
    }

    fun isDeveloperAccessTokenExpired(): Boolean = isExpired(developerToken)

    fun getTenantAccessToken(): String = tenantToken

    fun setTenantAccessToken(token: String) {
        tenantToken = token
    }

    fun isTenantAccessTokenExpired(): Boolean = isExpired(tenantToken)

    fun clearTenantAccessToken() {
        tenantToken = ""
    }

    fun clearAllTokens() {
        developerToken = ""
        tenantToken = ""
        TelemetryTokenManager.setToken("", 0L)
    }

    fun getWcpAccessToken(): WcpAccessToken = WcpAccessToken(developerToken, 0L, "")

    private fun isExpired(token: String): Boolean {
        if (token.isBlank()) return true
        val exp = JWTTokenDecoder.getClaims(token)?.get("exp")?.takeIf { it.canConvertToLong() } ?: return true
        return exp.asLong() * 1000 <= System.currentTimeMillis()
    }
}
