/*
 * Chooses one of three injected BaseUrlBuilder implementations from the environment that
 * CagePropertiesLoader reports, then forwards every BaseUrlBuilder call to it. The builder
 * property is a getter with no stored value, so the choice is made again on each call. A change in
 * the reported environment therefore applies to the next call without rebuilding this provider.
 */
package com.ixtatra.sage.auth

import com.google.inject.Inject
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.auth.CagePropertiesLoader
import com.ixtatra.wcptools.core.config.WcpEnvironment

class SageBaseUrlProvider @Inject constructor(
  private val sageStagingBaseUrlBuilder: SageStagingBaseUrlBuilder,
  private val sageProdBaseUrlBuilder: SageProdBaseUrlBuilder,
  private val sageDevBaseUrlBuilder: SageDevBaseUrlBuilder
) : BaseUrlBuilder {

  private val builder: BaseUrlBuilder
    get() = when (CagePropertiesLoader.getEnvironmentApiHost()) {
      WcpEnvironment.DEV -> sageDevBaseUrlBuilder
      WcpEnvironment.STAGING -> sageStagingBaseUrlBuilder
      else -> sageProdBaseUrlBuilder
    }

  override fun getWcpApiHostname(): String {
    return builder.getWcpApiHostname()
  }

  override fun getDevSiteAuthClientId(): String {
    return builder.getDevSiteAuthClientId()
  }

  override fun getTenantAuthClientId(): String {
    return builder.getTenantAuthClientId()
  }

  override fun getAuthenticationRoute(): String {
    return builder.getAuthenticationRoute()
  }

  override fun getTokenRoute(): String {
    return builder.getTokenRoute()
  }

  override fun getWcpApiDropshipBaseUrl(): String {
    return builder.getWcpApiDropshipBaseUrl()
  }

  override fun getWcpApiBaseUrl(): String {
    return builder.getWcpApiBaseUrl()
  }

  override fun getWcpApiAuthBaseUrl(): String {
    return builder.getWcpApiAuthBaseUrl()
  }

  override fun getWcpApiBaseUrlForService(service: String): String {
    return builder.getWcpApiBaseUrlForService(service)
  }

  /**
   * The port is passed on unchanged, and the chosen builder decides how it appears in the URI.
   */
  override fun getRedirectUri(builtInServerPort: Int): String {
    return builder.getRedirectUri(builtInServerPort)
  }

  override fun getWcpSubDomain(): String {
    return builder.getWcpSubDomain()
  }
}
