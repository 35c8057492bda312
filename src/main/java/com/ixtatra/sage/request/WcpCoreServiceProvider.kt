/*
 * Lazily creates and caches the application, component and user service clients, each built from a
 * new Configuration. Every getter first calls hasProxyChanged, which compares the current proxy
 * settings with the recorded ones and stores the new value. When they differ, resetServices drops
 * all three cached clients, so the next one built takes the new proxy from buildConfiguration.
 * getWithTimeout waits on futures for a limit derived from the request and build timeouts.
 */
package com.ixtatra.sage.request

import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.auth.CagePropertiesLoader
import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.cage.request.HttpProxyProvider
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.wcptools.auth.OAuthClientBuilder
import com.ixtatra.wcptools.auth.UserService
import com.ixtatra.wcptools.components.ComponentService
import com.ixtatra.wcptools.core.ApplicationService
import com.ixtatra.wcptools.core.config.Configuration
import com.ixtatra.wcptools.core.config.HttpClientSettings
import com.ixtatra.wcptools.core.config.HttpProxy
import com.ixtatra.wcptools.core.config.WcpConfigurationBuilder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

object WcpCoreServiceProvider {

    /**
     * A null entry in these service fields means the client has not been built yet or was cleared
     * by resetServices.
     */
    private var applicationServiceJVM: ApplicationService? = null
    private var componentServiceJVM: ComponentService? = null
    private var userServiceJVM: UserService? = null
    /**
     * This field holds the proxy last recorded by hasProxyChanged, and buildConfiguration reads
     * it. It starts as null.
     */
    private var httpProxy: HttpProxy? = null

    private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    /**
     * This value only changes when one of the service getters runs hasProxyChanged.
     */
    val currentProxySettings: HttpProxy?
        get() = httpProxy

    private fun getOAuthClientBuilder(): OAuthClientBuilder {
        return OAuthClientBuilder(
            baseUrlBuilder.devSiteAuthClientId,
            WcpConfigurationBuilder.getWcpAuthHost(CagePropertiesLoader.getEnvironmentApiHost().host)
        )
    }

    /**
     * buildConfiguration reads httpProxy at call time, so it must run after hasProxyChanged has
     * stored the current settings, as each getter does.
     */
    private fun buildConfiguration(): Configuration {
        return WcpConfigurationBuilder(
            RegionManager.getRegionalBasedApiHost(),
            WcpCoreAuthTokenProvider,
            500L,
            DEFAULT_BUILD_TIMEOUT_MS,
            getOAuthClientBuilder(),
            HttpClientSettings(
                proxy = httpProxy,
                socketTimeoutMs = DEFAULT_REQUEST_TIMEOUT_MS
            )
        ).build()
    }

    fun getApplicationService(): ApplicationService {
        if (hasProxyChanged()) {
            // All three clients are cleared, not just this one, because any of them may have been
            // built with the old proxy.
            resetServices()
        }
        if (applicationServiceJVM == null) {
            applicationServiceJVM = ApplicationService.create(buildConfiguration(), SessionProfileManager.getSession())
        }
        return applicationServiceJVM!!
    }

    fun getUserService(): UserService {
        if (hasProxyChanged()) {
            resetServices()
        }
        if(userServiceJVM == null) {
            userServiceJVM = UserService.create(buildConfiguration())
        }
        return userServiceJVM!!
    }

    fun getComponentService(): ComponentService {
        if (hasProxyChanged()) {
            resetServices()
        }
        if (componentServiceJVM == null) {
            componentServiceJVM = ComponentService.create(buildConfiguration(), SessionProfileManager.getSession())
        }
        return componentServiceJVM!!
    }

    fun resetServices() {
        applicationServiceJVM = null
        componentServiceJVM = null
        userServiceJVM = null
    }

    private fun hasProxyChanged(): Boolean {
        val newProxySettings = HttpProxyProvider.getHttpProxySettings()
        // The settings are compared with Kotlin equality. On the first call, a non-null proxy
        // counts as a change against the initial null, which resets caches that are still empty.
        return if(newProxySettings != httpProxy) {
            httpProxy = newProxySettings
            true
        } else false
    }

    const val DEFAULT_REQUEST_TIMEOUT_MS = 300000
    const val DEFAULT_BUILD_TIMEOUT_MS = 180000L
    /**
     * max(300000, 180000) + 10000 = 310000 ms, so a wait outlasts both the request timeout and the
     * build timeout.
     */
    val DEFAULT_WTC_TIMEOUT_MS: Long = maxOf(DEFAULT_REQUEST_TIMEOUT_MS.toLong(), DEFAULT_BUILD_TIMEOUT_MS) + 10000L
}

/**
 * Blocks for up to DEFAULT_WTC_TIMEOUT_MS, and a timeout exception from get reaches the caller
 * unchanged. An ExecutionException is rethrown as its cause so callers see the original failure,
 * or as itself if it has no cause.
 */
fun <T> getWithTimeout(future: CompletableFuture<T>): T {
    return try {
        future.get(WcpCoreServiceProvider.DEFAULT_WTC_TIMEOUT_MS, TimeUnit.MILLISECONDS)
    } catch (e: ExecutionException) {
        throw (e.cause ?: e)
    }
}
