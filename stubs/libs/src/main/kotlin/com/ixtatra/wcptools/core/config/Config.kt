// Stand-in of the maker's wcptools SDK: client configuration (API host, tokens, build polling, proxy, environment).
package com.ixtatra.wcptools.core.config

import com.ixtatra.wcptools.auth.OAuthClientBuilder
import com.ixtatra.wcptools.auth.TokenStore

data class HttpProxy(val hostname: String, val port: Int)

class HttpClientSettings(val proxy: HttpProxy? = null, val socketTimeoutMs: Int = 300000)

class Configuration internal constructor(
    val apiHost: String,
    val tokenStore: TokenStore,
    val pollIntervalMs: Long,
    val buildTimeoutMs: Long,
    val oAuthClient: OAuthClientBuilder,
    val httpClientSettings: HttpClientSettings
)

class WcpConfigurationBuilder(
    private val apiHost: String,
    private val tokenStore: TokenStore,
    private val pollIntervalMs: Long,
    private val buildTimeoutMs: Long,
    private val oAuthClient: OAuthClientBuilder,
    private val httpClientSettings: HttpClientSettings
) {
    fun build(): Configuration =
        Configuration(apiHost.trimEnd('/'), tokenStore, pollIntervalMs, buildTimeoutMs, oAuthClient, httpClientSettings)

    companion object {
        @JvmStatic
        fun getWcpAuthHost(host: String): String = host
    }
}

enum class WcpEnvironment(private val placeholderHost: String) {
    DEV("https://dev.wcp.invalid"), STAGING("https://staging.wcp.invalid"), PROD("https://wcp.invalid");

    val host: String get() = (System.getProperty("wcp.host") ?: placeholderHost).trimEnd('/')
}
