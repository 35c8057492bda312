// Stand-in of the maker's cage library: com.ixtatra.cage.actions.TenantAliasResolver.
package com.ixtatra.cage.actions

import com.fasterxml.jackson.databind.ObjectMapper
import com.ixtatra.cage.auth.AccessTokenManager
import java.util.Base64

class TenantAliasResolver {
    /** The `tenant_alias` claim of the tenant access token, or [default] when there is no readable one. */
    fun getTenantAliasFromTenantToken(default: String? = null): String? = try {
        val payload = AccessTokenManager.getTenantAccessToken().split('.')[1]
        ObjectMapper().readTree(Base64.getUrlDecoder().decode(payload)).path("tenant_alias").asText(null) ?: default
    } catch (e: Exception) {
        default
    }
}
