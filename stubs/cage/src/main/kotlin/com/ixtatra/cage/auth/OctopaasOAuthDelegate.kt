// Stand-in of the maker's cage library: state of the last authorize URL and parsing of the sign-in callback query.
package com.ixtatra.cage.auth

import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.QueryStringDecoder

object OctopaasOAuthDelegate {
    @Volatile
    private var expectedState: String? = null

    fun createState(): String = CodeVerifierGenerator.randomToken().also { expectedState = it }

    fun parseQueryParams(request: FullHttpRequest): Map<String, String> =
        QueryStringDecoder(request.uri()).parameters().filterValues { it.isNotEmpty() }.mapValues { it.value.first() }

    fun isValidAccessTokenHandshake(params: Map<String, String>): Boolean =
        !params["code"].isNullOrEmpty() && expectedState != null && params["state"] == expectedState

    fun extractAuthCode(params: Map<String, String>): String? = params["code"]

    fun extractRegionName(params: Map<String, String>): String? = params["region"]?.ifEmpty { null }
}
