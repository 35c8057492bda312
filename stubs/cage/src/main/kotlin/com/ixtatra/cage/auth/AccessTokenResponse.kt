// Stand-in of the maker's cage library: outcome of an authorization-code exchange.
package com.ixtatra.cage.auth

data class AccessTokenResponse(val success: Boolean, val token: String?, val error: String?, val errorTitle: String? = null)
