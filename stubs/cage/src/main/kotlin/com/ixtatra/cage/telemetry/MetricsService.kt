// Stand-in of the maker's cage library: application service that posts usage and error events to the telemetry route, in the background.
package com.ixtatra.cage.telemetry

import com.ixtatra.cage.blobitory.ObjectMapperProvider
import kong.unirest.Unirest
import java.util.concurrent.Executors

class MetricsService {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "cage-metrics").apply { isDaemon = true } }

    fun recordUsage(action: String, place: String, appName: String? = null, orgId: String? = null) =
        send(mapOf("type" to "usage", "name" to action, "place" to place, "appName" to appName, "orgId" to orgId))

    fun recordError(action: String, place: String, errorType: String?, errorMessage: String?, additionalInfo: String? = null, orgId: String? = null) =
        send(mapOf("type" to "error", "name" to action, "place" to place, "errorType" to errorType,
            "message" to errorMessage, "additionalInfo" to additionalInfo, "orgId" to orgId))

    private fun send(event: Map<String, String?>) {
        val token = TelemetryTokenManager.getToken()
        if (token.isEmpty()) return
        try {
            val body = ObjectMapperProvider.get().writeValueAsString(event + ("version" to MetricsUtil.getCageVersion()))
            executor.execute {
                runCatching {
                    Unirest.post(MetricsUrlBuilder.getMetricsUrl()).header("Authorization", "Bearer $token")
                        .header("Content-Type", "application/json").body(body).asEmpty()
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
