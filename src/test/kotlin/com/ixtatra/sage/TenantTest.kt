/*
 * Checks tenant sign-in on top of a developer sign-in. tenantSignIn clears the tenant token,
 * performs the browser step for a tenant alias, and waits until the alias read from the stored
 * tenant token matches it. The tests then run tenant actions. They check that the tenant token
 * changes while the developer token stays, or they read the action's effect from the metrics file
 * or from a shown dialog.
 */
package com.ixtatra.sage

import com.intellij.openapi.ui.DialogWrapper
import com.ixtatra.cage.actions.TenantAliasResolver
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.SageTestHost.texts
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.widgets.SageDialogCreator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class TenantTest {
    /**
     * A new resolver is made on each read, so every read reflects the tenant token stored at that
     * moment.
     */
    private val alias get() = TenantAliasResolver().getTenantAliasFromTenantToken()

    /** Does the browser's part of a tenant sign-in, as the tenant chooser's choice makes the action do. */
    private fun tenantSignIn(lookupAlias: String, path: String = "noop") {
        // Cleared first so the wait below cannot succeed on a token left by an earlier tenant
        // sign-in.
        AccessTokenManager.clearTenantAccessToken()
        SageTestHost.browse(SageTestHost.octopaas.getAuthenticationUrlForTenantAlias(lookupAlias, path))
        // The result of waitUntil is not checked here; callers assert the alias and the token
        // afterwards.
        SageTestHost.waitUntil { alias == lookupAlias }
    }

    @Test
    fun `logging in to a tenant stores a tenant token for the chosen tenant`() {
        SageTestHost.signedIn()
        val developerToken = AccessTokenManager.getDeveloperAccessToken()
        AccessTokenManager.clearTenantAccessToken()
        try {
            // Index 0 with ixdev_tenant2 is the answer given to the tenant chooser that the action
            // opens.
            SageDialogCreator.setTestDialogResponse(0, arrayOf("ixdev_tenant2"))
            val out = run("action sage.LoginToTenant")
            assertTrue(out.contains("[ACTION] sage.LoginToTenant text='Log in to Tenant' visible=true"), out)
        } finally {
            // Reset in finally so no later dialog receives this canned tenant.
            SageDialogCreator.resetTestDialogResponse()
        }
        tenantSignIn("ixdev_tenant2")
        assertEquals("ixdev_tenant2", alias)
        assertFalse(AccessTokenManager.isTenantAccessTokenExpired())
        // Compared with the token taken before the tenant sign-in, so a tenant sign-in must leave
        // the developer token unchanged.
        assertEquals(developerToken, AccessTokenManager.getDeveloperAccessToken())
    }

    @Test
    fun `logging out of a tenant clears only the tenant token`() {
        SageTestHost.signedIn()
        tenantSignIn("ixdev_tenant1")
        assertTrue(run("action sage.LogoutOfTenant").contains("text='Log out of ixdev_tenant1' visible=true"))
        assertTrue(AccessTokenManager.getTenantAccessToken().isEmpty())
        assertFalse(AccessTokenManager.isDeveloperAccessTokenExpired())
    }

    @Test
    fun `opening the tenant goes to the active tenant's home page`() {
        SageTestHost.signedIn()
        tenantSignIn("ixdev_tenant1")
        val out = run("action sage.OpenTenant")
        assertFalse(out.contains("Tenant Not Found"), out)
        // Headless, the browser step itself fails (the plug-in calls java.awt.Desktop): the error it records shows it got there.
        val metrics = File(SageTestHost.data, "metrics.jsonl")
        assertTrue(SageTestHost.waitUntil { metrics.readLines().any { "OpenTenantInBrowser" in it && "java.awt.HeadlessException" in it } })
    }

    @Test
    fun `viewing an app shows its URL on the active tenant`() {
        SageTestHost.signedIn()
        tenantSignIn("ixdev_tenant2")
        val presentation = File(SageTestHost.project, "apps/viewapp_ixdev/presentation").apply { mkdirs() }
        File(presentation, "viewapp.amd").writeText("""{"applicationId":"viewapp_ixdev","tasks":[{"id":"t","pageId":"home"}]}""")
        File(presentation, "viewapp.smd").writeText("""{"applicationId":"viewapp_ixdev","siteId":"viewsite","languages":[]}""")
        File(presentation, "home.pmd").writeText("""{"id":"home","presentation":{}}""")
        // Emptied so that single() below sees only the dialogs this action shows.
        DialogWrapper.SHOWN.clear()
        run("action sage.OpenInBrowser --file apps/viewapp_ixdev/presentation/home.pmd")
        val dialog = DialogWrapper.SHOWN.single { it.title == "View Workday Extend App" }
        // Built from the app id viewapp_ixdev, the siteId viewsite from the smd file and the page
        // id home from the pmd file, on the local service's port.
        val url = "http://127.0.0.1:${SageTestHost.service.port()}/tenants/tenant2/d/inst/viewapp_ixdev/viewsite/home.htmld"
        // texts collects the panel's texts, and printing them on failure shows what the dialog
        // held instead.
        assertTrue(texts(dialog.contentPanel).contains(url), texts(dialog.contentPanel).toString())
    }
}
