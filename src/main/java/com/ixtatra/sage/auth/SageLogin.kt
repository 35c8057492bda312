/*
 * Opens the system browser on an authentication URL taken from the injected Octopaas instance.
 * Each loginWith method uses a different URL variant, and login uses the developer-site URL from
 * createURI. The methods only launch the browser and return nothing, so the sign-in itself
 * completes outside this class.
 */
package com.ixtatra.sage.auth

import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.sage.module.SageInjector
import java.awt.Desktop
import java.net.URI

class SageLogin {

  /**
   * Fetched from SageInjector once per SageLogin instance, when the object is constructed.
   */
  val octopaas = SageInjector.getInstance(Octopaas::class.java)

  fun login() {
    Desktop.getDesktop().browse(createURI())
  }

  fun loginWithCreate() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForCreate()))
  }

  fun loginWithSave() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForSave()))
  }

  fun loginWithFetch() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForFetch()))
  }

  fun loginWithDeploy() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForDeploy()))
  }

  fun loginWithViewApp() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForViewApp()))
  }

  fun loginWithDiff() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForDiff()))
  }

  fun loginWithTenantLogin() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForTenantLogin()))
  }

  fun loginWithOpenTenant() {
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationURLForOpenTenant()))
  }

  fun loginWithTenantAlias(alias: String, path: String) {
    // The alias and path go to Octopaas as given. URI.create throws IllegalArgumentException if
    // the returned string is not a valid URI.
    Desktop.getDesktop().browse(URI.create(octopaas.getAuthenticationUrlForTenantAlias(alias, path)))
  }

  fun createURI(): URI {
    return URI.create(octopaas.getDevSiteAuthenticationURL())
  }
}
