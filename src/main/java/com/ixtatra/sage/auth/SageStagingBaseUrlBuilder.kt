/*
 * Supplies staging authentication settings that match the production builder in shape. Only the
 * subdomain and both client IDs differ, while the loopback redirect URI is built the same way.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.BaseUrlBuilder

class SageStagingBaseUrlBuilder : BaseUrlBuilder {
    override fun getWcpSubDomain(): String {
        return "yadkrow"
    }

    override fun getRedirectUri(builtInServerPort: Int): String {
        return "${redirectHostname}:$builtInServerPort${redirectUriPath}"
    }

    override fun getDevSiteAuthClientId(): String =
        "Nzk4YTYwNGUtYmQ1Mi00OWExLThmNzMtY2Q1OGQ3NjMyNzBl"

    override fun getTenantAuthClientId(): String =
        "YzRmMDhlMmYtOWFlOC00YWJlLTgyZGYtODMzMzMzYzQ4ZDcy"

    private val redirectHostname = "http://127.0.0.1"
    private val redirectUriPath = "/api/sage"
}
