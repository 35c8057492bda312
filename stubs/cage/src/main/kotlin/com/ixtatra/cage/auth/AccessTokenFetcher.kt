// Stand-in of the maker's cage library: HTTP client of the sign-in routes (regions, code exchange, telemetry token, logout).
package com.ixtatra.cage.auth

import com.fasterxml.jackson.databind.JsonNode
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.telemetry.TelemetryTokenResponse
import kong.unirest.Unirest

class AccessTokenFetcher {
    private val mapper = ObjectMapperProvider.get()

    fun getRegions(url: String): OctopaasRegions {
        val response = Unirest.get(url).header("Accept", "application/json").asString()
        if (response.status != 200) throw IllegalStateException("Reading the regions failed: HTTP ${response.status} ${response.body ?: ""}")
        return mapper.readValue(response.body, OctopaasRegions::class.java)
    }

    fun getAccessTokenByAuthCode(authCode: String, codeVerifier: String?, tokenUrl: String, clientId: String): AccessTokenResponse = try {
        var request = Unirest.post(tokenUrl).header("Accept", "application/json")
            .field("grant_type", "authorization_code").field("code", authCode).field("client_id", clientId)
        if (codeVerifier != null) request = request.field("code_verifier", codeVerifier)
        val response = request.asString()
        val body = readJson(response.body)
        val token = body?.get("access_token")?.asText()
        if (response.status == 200 && !token.isNullOrBlank()) {
            AccessTokenResponse(true, token, null)
        } else {
            AccessTokenResponse(false, null, body?.get("error_description")?.asText() ?: "Sign-in failed: HTTP ${response.status}",
                body?.get("error")?.asText() ?: "Sign-in failed")
        }
    } catch (ex: Exception) {
        AccessTokenResponse(false, null, ex.message ?: ex.toString(), "Sign-in failed")
    }

    fun getTelemetryToken(developerToken: String, tokenUrl: String): TelemetryTokenResponse = try {
        val response = Unirest.post(tokenUrl).header("Authorization", "Bearer $developerToken").header("Accept", "application/json").asString()
        if (response.status == 200) mapper.readValue(response.body, TelemetryTokenResponse::class.java) else TelemetryTokenResponse(false)
    } catch (ex: Exception) {
        TelemetryTokenResponse(false)
    }

    fun invalidateAccessToken(logoutUrl: String, developerToken: String): Boolean = try {
        developerToken.isNotBlank() && Unirest.post(logoutUrl).header("Authorization", "Bearer $developerToken").asEmpty().isSuccess
    } catch (ex: Exception) {
        false
    }

    private fun readJson(text: String?): JsonNode? = runCatching { mapper.readTree(text) }.getOrNull()
}
