// Stand-in of the maker's cage library: the body of the telemetry token route.
package com.ixtatra.cage.telemetry

data class TelemetryTokenResponse(val success: Boolean = false, val token: String? = null, val expirationTime: Long? = null)
