/*
 * Drives account and session behaviour end to end through SageTestHost. Each test signs in or
 * clears tokens, runs plug-in actions by name with run, and checks the outcome against the local
 * service, the token store, SessionProfileManager or the metrics file under SageTestHost.data. The
 * sign-in, the chosen company and the canned dialog answer in SageDialogCreator are shared by all
 * tests. Helpers therefore reset what they set, and a company change is switched back before the
 * test ends.
 */
package com.ixtatra.sage

import com.intellij.openapi.diagnostic.Logger
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.WcpCoreRequestExceptionHandler
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.wcptools.core.WcpApiException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SessionTest {
    /**
     * Sends a GET to the service's users/me with the token as a Bearer header and returns the HTTP
     * status. Reading responseCode is what performs the request. A 200 means the service still
     * accepts the token, and a 401 means it does not.
     */
    private fun usersMe(token: String) = (URL("http://127.0.0.1:${SageTestHost.service.port()}/api/v1/users/me")
        .openConnection() as HttpURLConnection).apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode

    companion object {
        /** Picks the company at [index] in the chooser that the action shows. */
        fun changeCompany(index: Int, name: String): String = try {
            // Clearing first keeps an answer left by another caller from being used instead of
            // this one.
            SageDialogCreator.resetTestDialogResponse()
            SageDialogCreator.setTestDialogResponse(index, arrayOf(name))
            run("action sage.ChangeCompany")
        } finally {
            // Cleared again even when the action throws, so no later dialog is answered with this
            // company.
            SageDialogCreator.resetTestDialogResponse()
        }
    }

    @Test
    fun `changing the company starts a session for the chosen one`() {
        SageTestHost.signedIn()
        // Index 1 is the second chooser entry. The run output also carries the action's
        // presentation text, which is checked here for its visibility.
        assertTrue(changeCompany(1, "Partner Company").contains("text='Change Company: Ixtatra Dev Company' visible=true"))
        assertEquals("partner", SessionProfileManager.getSession().organization.shortId)
        // Switches back to index 0 so that other tests find the ixdev session again.
        changeCompany(0, "Ixtatra Dev Company")
        assertEquals("ixdev", SessionProfileManager.getSession().organization.shortId)
    }

    @Test
    fun `logging out revokes the token on the service and clears it`() {
        SageTestHost.signedIn()
        val token = AccessTokenManager.getDeveloperAccessToken()
        assertEquals(200, usersMe(token))
        run("action sage.Logout")
        // The same token now gets a 401, which shows that logout revoked it on the service and did
        // not only forget it locally.
        assertEquals(401, usersMe(token))
        assertTrue(AccessTokenManager.getDeveloperAccessToken().isEmpty())
        assertFalse(SessionProfileManager.isSessionInitialized())
    }

    /** Creates an app from a zip with an entry outside the app folder, which the plug-in refuses and logs as an error. */
    private fun appFromBadZip(name: String) {
        // The single entry is named ../<name>, so it resolves outside the folder the app is
        // unpacked into. It carries no data. The use block closes the stream, so the archive is
        // complete before createAppFrom reads it.
        val zip = File(SageTestHost.work, "$name.zip").also { ZipOutputStream(it.outputStream()).use { z -> z.putNextEntry(ZipEntry("../$name")) } }
        ProjectTest.createAppFrom(zip, name)
    }

    @Test
    fun `a fatal error is reported to metrics, but not with an expired sign-in`() {
        val metrics = File(SageTestHost.data, "metrics.jsonl")
        appFromBadZip("reportederror")
        // report-errors submits the errors held in Logger.ERRORS, and its output states whether
        // they were submitted.
        assertTrue(run("report-errors").contains("error(s) submitted"))
        // the reported error leaves the error list, and reporting it adds no new one
        assertFalse(Logger.ERRORS.any { it.throwableText.contains("reportederror") })
        // Polled with waitUntil, because the entry may appear only after report-errors has
        // returned.
        assertTrue(SageTestHost.waitUntil { metrics.readText().contains("reportederror") })
        // The newest line that names this error must carry the FatalError event name.
        assertTrue(metrics.readLines().last { it.contains("reportederror") }.contains("\"name\":\"FatalError\""))

        appFromBadZip("unsenterror")
        // With every token cleared the sign-in no longer counts, so the error is kept back instead
        // of being sent.
        AccessTokenManager.clearAllTokens()
        assertTrue(run("report-errors").contains("error(s) not submitted"))
        // An absent entry cannot be waited for. A fixed 300 ms pause gives any late write time to
        // show before the negative check.
        Thread.sleep(300)
        assertFalse(metrics.readText().contains("unsenterror"))
    }

    @Test
    fun `the status bar shows the environment and region and the account actions`() {
        SageTestHost.signedIn()
        val out = run("statusbar")
        // Each assertion passes out as its failure message, so a mismatch prints the whole status
        // bar text.
        assertTrue(out.contains("text='DEV - Local'"), out)
        assertTrue(out.contains("Log out of Workday Extend"), out)
        assertTrue(out.contains("Log in to Tenant"), out)
        // While signed in, the bar offers the log-out entry and must not offer the matching log-in
        // entry as well.
        assertFalse(out.contains("Log in to Workday Extend"), out)
    }

    /** The sign-in page's redirect back to the plug-in, with [change] applied, as a tampered browser would send it. */
    private fun callback(change: (String) -> String) {
        // Both stores are emptied first, so any token found afterwards can only come from this
        // callback.
        AccessTokenManager.clearAllTokens()
        SessionProfileManager.resetSession()
        val authorize = URL(SageTestHost.octopaas.getDevSiteAuthenticationURL()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header can be read and altered before the
        // browser step. That header is the sign-in page's redirect back to the plug-in.
        authorize.instanceFollowRedirects = false
        // The callback page answers 200 in every case here. Whether the callback was accepted
        // shows only in the token store, which the callers check afterwards.
        assertEquals(200, SageTestHost.browse(change(authorize.getHeaderField("Location"))))
    }

    @Test
    fun `a sign-in callback with a foreign state or a token of another region stores no token`() {
        // Replacing the state value means the callback no longer matches the sign-in that the
        // plug-in started.
        callback { it.replace(Regex("state=[^&]*"), "state=forged") }
        // waitUntil returns false when no token appears before its limit of 2000, and that is the
        // passing outcome here.
        assertFalse(SageTestHost.waitUntil(2000) { AccessTokenManager.getDeveloperAccessToken().isNotEmpty() })

        // The service issues its tokens for 127.0.0.1:<port>; a region named "other" on localhost gets one that is not its own.
        val regions = File(SageTestHost.data, "regions.json")
        val port = SageTestHost.service.port()
        regions.writeText("""[{"name":"local","fqdn":"127.0.0.1:$port","displayName":"Local"},{"name":"other","fqdn":"localhost:$port","displayName":"Other"}]""")
        try {
            callback { it.replace("region=local", "region=other") }
            assertFalse(SageTestHost.waitUntil(2000) { AccessTokenManager.getDeveloperAccessToken().isNotEmpty() })
            // The rejected callback asked for region other, so the active region must not have
            // switched to it either.
            assertNotEquals("Other", RegionManager.region?.displayName)
        } finally {
            // Deleted in finally so the extra region does not remain for later tests.
            regions.delete()
        }
    }

    @Test
    fun `service errors show the request id above the user advice, or the error text without advice`() {
        SageTestHost.signedIn()
        val apps = WcpCoreServiceProvider.getApplicationService()
        // The id 1bad starts with a digit, and the service answers that with advice for the user.
        // The message is built from the exception wrapped in an ExecutionException, as Future.get
        // delivers it. The expected text has the same form as for the unwrapped exception below,
        // so the handler reaches the WcpApiException inside.
        val advised = assertThrows<WcpApiException> { apps.createApplication("1bad", "x", null) }
        assertEquals("${advised.responseHeaderCommonRequestId}\nUse letters, digits and underscores, starting with a letter.",
            WcpCoreRequestExceptionHandler.getApplicationExceptionMessage(ExecutionException(advised)))
        val plain = assertThrows<WcpApiException> { apps.getApplication("missing") }
        // Without advice, the second line is the service's own error text, still below the request
        // id.
        assertEquals("${plain.responseHeaderCommonRequestId}\nApp missing not found", WcpCoreRequestExceptionHandler.getApplicationExceptionMessage(plain))
    }
}
