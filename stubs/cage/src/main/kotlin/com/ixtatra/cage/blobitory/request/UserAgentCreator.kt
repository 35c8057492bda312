// Stand-in of the maker's cage library: the User-Agent header of the plug-in's requests.
package com.ixtatra.cage.blobitory.request

import com.ixtatra.cage.telemetry.MetricsUtil

class UserAgentCreator {
    fun createUserAgent(): String =
        "SagePlugin/${MetricsUtil.getCageVersion()} (${System.getProperty("os.name")}; Java ${System.getProperty("java.version")})"
}
