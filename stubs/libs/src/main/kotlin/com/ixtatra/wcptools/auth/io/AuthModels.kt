// Stand-in of the maker's wcptools SDK: auth-side JSON models (association, region, tenant, user profile).
package com.ixtatra.wcptools.auth.io

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

enum class AssociationType { PRIMARY, MEMBER }

@JsonIgnoreProperties(ignoreUnknown = true)
data class OctopaasRegion(val name: String = "", val fqdn: String = "", val displayName: String? = null)

@JsonIgnoreProperties(ignoreUnknown = true)
data class TenantConfig(val lookupAlias: String = "", val tenantAlias: String = "", val tenantBaseUrl: String = "")

@JsonIgnoreProperties(ignoreUnknown = true)
data class UserProfile(
    val id: String? = null,
    val username: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
