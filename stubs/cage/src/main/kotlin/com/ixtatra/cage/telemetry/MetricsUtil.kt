// Stand-in of the maker's cage library: the plug-in version reported with metrics (system property `cage.version`).
package com.ixtatra.cage.telemetry

object MetricsUtil {
    fun getCageVersion(): String = System.getProperty("cage.version")?.trim()?.ifEmpty { null } ?: "1.0.0"
}
