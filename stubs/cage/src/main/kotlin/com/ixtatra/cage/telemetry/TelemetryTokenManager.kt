// Stand-in of the maker's cage library: holds the telemetry token until its expiration time (epoch ms).
package com.ixtatra.cage.telemetry

object TelemetryTokenManager {
    @Volatile
    private var current = ""

    @Volatile
    private var expiresAt = 0L

    fun setToken(token: String, expirationTime: Long) {
        current = token
        expiresAt = expirationTime
    }

    fun getToken(): String = if (System.currentTimeMillis() < expiresAt) current else ""
}
