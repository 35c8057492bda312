/*
 * Supplies production authentication settings: the subdomain, the developer-site and tenant client
 * IDs, and a loopback redirect URI on the IDE's built-in server port.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.BaseUrlBuilder

class SageProdBaseUrlBuilder : BaseUrlBuilder {
    override fun getWcpSubDomain(): String {
        return "workday"
    }

    override fun getRedirectUri(builtInServerPort: Int): String {
        return "${redirectHostname}:$builtInServerPort${redirectUriPath}"
    }

    override fun getDevSiteAuthClientId(): String =
        "ZjdlMDZmYTMtYjBjYS00YmJjLTg2ZjItYzNiZmZkYzkxYThk"

    override fun getTenantAuthClientId(): String =
        "ZGYxMzhiNTUtYTRmMy00YTgwLThmNjQtYTkzOTY4N2FjYWZk"

    private val redirectHostname = "http://127.0.0.1"
    private val redirectUriPath = "/api/sage"
}
