/*
 * Supplies fixed development values for the two client IDs, a loopback redirect URI and the
 * subdomain. Only these four BaseUrlBuilder members are overridden here.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.BaseUrlBuilder

class SageDevBaseUrlBuilder : BaseUrlBuilder {

  private val DEV_SITE_AUTH_CLIENT_ID = "Nzk4YTYwNGUtYmQ1Mi00OWExLThmNzMtY2Q1OGQ3NjMyNzBl"
  private val TENANT_AUTH_CLIENT_ID = "YzRmMDhlMmYtOWFlOC00YWJlLTgyZGYtODMzMzMzYzQ4ZDcy"

  private val REDIRECT_HOSTNAME = "http://127.0.0.1"
  private val REDIRECT_URI_PATH = "/api/sage"

  override fun getDevSiteAuthClientId(): String {
    return DEV_SITE_AUTH_CLIENT_ID
  }

  override fun getTenantAuthClientId(): String {
    return TENANT_AUTH_CLIENT_ID
  }

  override fun getRedirectUri(builtInServerPort: Int): String {
    return REDIRECT_HOSTNAME + ":" + builtInServerPort + REDIRECT_URI_PATH
  }

  override fun getWcpSubDomain(): String {
    return "yadkrow"
  }
}
