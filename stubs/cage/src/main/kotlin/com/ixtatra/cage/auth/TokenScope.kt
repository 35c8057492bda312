// Stand-in of the maker's cage library: the scope claims of an access token.
package com.ixtatra.cage.auth

@Suppress("PropertyName")
data class TokenScope(val region: String, val region_fqdn: String?, val tenant_alias: String?)
