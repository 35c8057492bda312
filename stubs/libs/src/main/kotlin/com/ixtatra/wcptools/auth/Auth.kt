// Stand-in of the maker's wcptools SDK: auth tokens, token store, OAuth client and the user service.
package com.ixtatra.wcptools.auth

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.ixtatra.wcptools.auth.io.UserProfile
import com.ixtatra.wcptools.core.WcpRestClient
import com.ixtatra.wcptools.core.config.Configuration
import com.ixtatra.wcptools.core.config.SessionProfile

data class WcpAccessToken(val accessToken: String, val expiresAt: Long, val tokenType: String)

interface TokenStore {
    fun getWcpAccessToken(profile: SessionProfile): WcpAccessToken
    fun getTenantAccessToken(profile: SessionProfile): String
    fun getTelemetryAccessToken(profile: SessionProfile): String?
}

data class OAuthClientBuilder(val clientId: String, val authHost: String)

@JsonIgnoreProperties(ignoreUnknown = true)
data class UserPermissions(val permissions: List<String> = emptyList())

class UserService private constructor(private val config: Configuration) {
    private fun client(token: WcpAccessToken) = WcpRestClient(config) { token.accessToken }

    fun getUserOrganizations(token: WcpAccessToken): List<UserOrganization> =
        client(token).get("/users/me/organizations")

    fun getUserPermissions(orgUuid: String, token: WcpAccessToken): UserPermissions =
        client(token).get("/organizations/${WcpRestClient.enc(orgUuid)}/permissions")

    fun getSessionProfile(org: UserOrganization, permissions: List<String>): SessionProfile = SessionProfile(org, permissions)

    fun getUserProfile(token: WcpAccessToken): UserProfile = client(token).get("/users/me")

    companion object {
        @JvmStatic
        fun create(config: Configuration): UserService = UserService(config)
    }
}
