// Stand-in of the maker's cage library: the telemetry routes of the WCP service.
package com.ixtatra.cage.telemetry

import com.ixtatra.cage.auth.CagePropertiesLoader

object MetricsUrlBuilder {
    fun getTelemetryTokenUrl(): String = CagePropertiesLoader.getWcpHost() + "/telemetry/token"

    fun getMetricsUrl(): String = CagePropertiesLoader.getWcpHost() + "/telemetry/metrics"
}
