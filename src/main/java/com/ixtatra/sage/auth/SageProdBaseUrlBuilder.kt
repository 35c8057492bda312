package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.BaseUrlBuilder

class SageProdBaseUrlBuilder : BaseUrlBuilder {
    override fun getWcpSubDomain(): String {
        return "workday"
    }

    override fun getRedirectUri(builtInServerPort: Int): String {
        return "${redirectHostname}:$builtInServerPort${redirectUriPath}"
    }

    override val devSiteAuthClientId: String
        get() = "ZjdlMDZmYTMtYjBjYS00YmJjLTg2ZjItYzNiZmZkYzkxYThk"

    override val tenantAuthClientId: String
        get() = "ZGYxMzhiNTUtYTRmMy00YTgwLThmNjQtYTkzOTY4N2FjYWZk"

    private val redirectHostname = "http://127.0.0.1"
    private val redirectUriPath = "/api/sage"
}
