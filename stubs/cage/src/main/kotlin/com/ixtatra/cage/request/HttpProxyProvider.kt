// Stand-in of the maker's cage library: the HTTP proxy from the JVM's http.proxyHost / http.proxyPort.
package com.ixtatra.cage.request

import com.ixtatra.wcptools.core.config.HttpProxy

object HttpProxyProvider {
    fun getHttpProxySettings(): HttpProxy? {
        val host = System.getProperty("http.proxyHost")?.trim()?.ifEmpty { null } ?: return null
        return HttpProxy(host, System.getProperty("http.proxyPort")?.trim()?.toIntOrNull() ?: 80)
    }
}
