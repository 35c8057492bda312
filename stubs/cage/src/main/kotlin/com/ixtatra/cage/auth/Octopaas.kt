// Stand-in of the maker's cage library: builds the OAuth (PKCE) authorize URLs and names the token and logout routes.
package com.ixtatra.cage.auth

import com.google.inject.Inject
import org.jetbrains.ide.BuiltInServerManager
import java.net.URLEncoder

class Octopaas @Inject constructor(private val baseUrlBuilder: BaseUrlBuilder) {
    enum class AuthType { DEVSITE, TENANT }

    fun getClientId(authType: AuthType): String = when (authType) {
        AuthType.DEVSITE -> baseUrlBuilder.getDevSiteAuthClientId()
        AuthType.TENANT -> baseUrlBuilder.getTenantAuthClientId()
    }

    fun getTokenRoute(): String = baseUrlBuilder.getTokenRoute()

    fun getLogoutRoute(): String = baseUrlBuilder.getLogoutRoute()

    fun getDevSiteAuthenticationURL(): String = authorizeUrl(AuthType.DEVSITE, null)
    fun getAuthenticationURLForCreate(): String = authorizeUrl(AuthType.DEVSITE, "create")
    fun getAuthenticationURLForSave(): String = authorizeUrl(AuthType.DEVSITE, "save")
    fun getAuthenticationURLForFetch(): String = authorizeUrl(AuthType.DEVSITE, "fetch")
    fun getAuthenticationURLForDeploy(): String = authorizeUrl(AuthType.DEVSITE, "deploy")
    fun getAuthenticationURLForViewApp(): String = authorizeUrl(AuthType.DEVSITE, "viewApp")
    fun getAuthenticationURLForDiff(): String = authorizeUrl(AuthType.DEVSITE, "diff")
    fun getAuthenticationURLForTenantLogin(): String = authorizeUrl(AuthType.DEVSITE, "tenantlogin")
    fun getAuthenticationURLForOpenTenant(): String = authorizeUrl(AuthType.DEVSITE, "openlogin")

    fun getAuthenticationUrlForTenantAlias(alias: String, path: String): String = authorizeUrl(AuthType.TENANT, path, alias)

    private fun authorizeUrl(authType: AuthType, segment: String?, tenant: String? = null): String {
        val redirectUri = baseUrlBuilder.getRedirectUri(BuiltInServerManager.getInstance().port) + (segment?.let { "/$it" } ?: "")
        val params = linkedMapOf(
            "response_type" to "code",
            "client_id" to getClientId(authType),
            "redirect_uri" to redirectUri,
            "state" to OctopaasOAuthDelegate.createState(),
            "code_challenge" to CodeVerifierGenerator.createCodeChallenge(),
            "code_challenge_method" to "S256"
        )
        if (tenant != null) params["tenant"] = tenant
        return baseUrlBuilder.getAuthenticationRoute() + "?" +
            params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, Charsets.UTF_8) }
    }
}
