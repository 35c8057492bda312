// Stand-in of the maker's cage library: reads the payload claims of a JWT (no signature check).
package com.ixtatra.cage.auth

import com.fasterxml.jackson.databind.JsonNode
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import java.util.Base64

object JWTTokenDecoder {
    fun getClaims(token: String): JsonNode? = runCatching {
        ObjectMapperProvider.get().readTree(Base64.getUrlDecoder().decode(token.split(".")[1]))
    }.getOrNull()

    fun getTokenScope(token: String): TokenScope {
        val claims = getClaims(token)
        fun text(name: String) = claims?.get(name)?.takeIf { it.isTextual }?.asText()
        return TokenScope(text("region") ?: "", text("region_fqdn"), text("tenant_alias"))
    }
}
