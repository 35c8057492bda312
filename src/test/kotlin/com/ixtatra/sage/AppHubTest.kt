/*
 * Runs the plug-in's App Hub actions end to end through SageTestHost.run, then checks the project
 * folder, the App Hub service and the tenant pages. Each test signs in first and makes a fresh
 * wizard app. App Hub stores reference ids with the company suffix _ixdev, so uploaded apps are
 * looked up as <id>_ixdev. Answers to choose dialogs are queued with choose before the action that
 * opens the dialog. Deploy tests first reopen the project as a WCP module so that the language
 * server is present.
 */
package com.ixtatra.sage

import com.intellij.idea.Launcher
import com.intellij.openapi.ui.DialogWrapper
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.SageTestHost.octopaas
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.SageTestHost.texts
import com.ixtatra.sage.SageTestHost.waitUntil
import com.ixtatra.sage.app.DeployStateTracker
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.wcptools.components.io.AppHubResourceType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URL

class AppHubTest {
    private val base = SageTestHost.project

    @BeforeEach
    fun signedIn() = SageTestHost.signedIn()

    @Test
    fun `uploading an app puts its record, bundle, model and orchestration in App Hub`() {
        // newApp keeps the last six digits of System.nanoTime(), so a value ending in 123456789
        // gives push456789, an id that earlier runs are unlikely to have used.
        val id = newApp("push")
        // These model and orchestration files give the upload a model artifact and an
        // orchestration source on top of the wizard's presentation files.
        File(base, "apps/$id/model/item.businessobject").writeText("""{"id": 1, "name": "item", "label": "", "description": "", "defaultCollection": {}}""")
        File(base, "apps/$id/orchestration/flow.orchestration").writeText("""{"name": "flow", "steps": []}""")
        push(id)
        // The record is found by the suffixed id, since App Hub appends _ixdev to the uploaded
        // reference id.
        val app = WcpCoreServiceProvider.getApplicationService().getApplications().first { it.referenceId == "${id}_ixdev" }
        // the local app takes App Hub's reference id: folder, manifest, AMD and SMD
        assertTrue(File(base, "apps/${id}_ixdev/appManifest.json").readText().contains(app.id!!))
        assertTrue(File(base, "apps/${id}_ixdev/presentation/${id}_ixdev.smd").readText().contains("\"${id}_ixdev\""))
        // The local folder was renamed rather than copied, so the unsuffixed folder must be gone.
        assertFalse(File(base, "apps/$id").exists())
        // The model artifact is read from the app's last version.
        val version = WcpCoreServiceProvider.getApplicationService().getVersions(app.id!!).last()
        val components = WcpCoreServiceProvider.getComponentService()
        assertNotNull(WcpCoreServiceProvider.getApplicationService().downloadBundle(app.id!!))
        assertNotNull(components.getArtifact(version.id, AppHubResourceType.ApplicationBusinessObject))
        assertTrue(components.getSources(app.id!!).data.any { it.name == "flow" })
        // App Hub got a new app's id from elsewhere: cancelling the rename it asks for uploads nothing and tells of no upload
        val other = newApp("other")
        ProjectTest.hubApp("${other}_ixdev")
        // The count before and after the cancelled push shows that no App Hub record was created.
        val count = WcpCoreServiceProvider.getApplicationService().getApplications().size
        assertFalse(run("answer", "action sage.rightclick.Push --place ProjectViewPopup --file apps/$other").contains("was uploaded"))
        assertEquals(count, WcpCoreServiceProvider.getApplicationService().getApplications().size)
    }

    @Test
    fun `downloading an app restores its folder`() {
        val id = newApp("fetch")
        push(id)
        // home.pmd is a page of the wizard's app; its local edit shows whether the fetch
        // overwrites it with App Hub's copy.
        val page = File(base, "apps/${id}_ixdev/presentation/home.pmd")
        val uploaded = page.readText()
        page.appendText("edited")
        // Answers the fetch dialog with the suffixed reference id to download.
        choose("${id}_ixdev")
        run("action sage.Fetch")
        assertEquals(uploaded, page.readText())
        // Exactly one folder for this app remains, the suffixed one, so the fetch wrote into
        // apps/<referenceId> and made no second copy.
        assertEquals(listOf("${id}_ixdev"), File(base, "apps").list()!!.filter { it.startsWith(id) })
    }

    @Test
    fun `comparing a file with App Hub tells whether it changed`() {
        val id = newApp("diff")
        push(id)
        val page = File(base, "apps/${id}_ixdev/presentation/${id}_ixdev.amd")
        val compare = "action sage.Compare --place ProjectViewPopup --file ${page.path}"
        // The remote copy lands flat in .remote under the file's own name, and the run output's
        // DIFF line reports whether the two files are equal.
        assertTrue(run(compare).contains("[DIFF] ${page.path} ${base.path}/.remote/${page.name} equal=true"))
        // A single trailing newline already makes the comparison report a difference.
        page.appendText("\n")
        assertTrue(run(compare).contains("equal=false"))
    }

    @Test
    fun `the diff sign-in replays the comparison`() {
        val id = newApp("replay")
        push(id)
        // With every token cleared, the comparison cannot download anything, so .remote must not
        // appear before the sign-in.
        AccessTokenManager.clearAllTokens()
        File(base, ".remote").deleteRecursively()
        run("action sage.Compare --place ProjectViewPopup --file apps/${id}_ixdev/presentation/home.pmd")
        assertFalse(File(base, ".remote").exists())
        // Completing the diff sign-in lets the stored comparison run again, which downloads
        // home.pmd into .remote.
        SageTestHost.browse(octopaas.getAuthenticationURLForDiff())
        assertTrue(waitUntil { File(base, ".remote/home.pmd").exists() })
    }

    @Test
    fun `deploying signs in to the tenant, then builds and deploys the app`() {
        withLanguageServer()
        val id = newApp("deploy")
        // Clearing the tenant token and the remembered tenant makes the deploy ask for a tenant
        // and then for a tenant sign-in.
        AccessTokenManager.clearTenantAccessToken()
        DeployStateTracker.lastSelectedTenant = null
        choose("ixdev_tenant1")
        run("action sage.rightclick.Deploy --place ProjectViewPopup --file apps/$id")
        // The tenant home page lists deployed apps as (<referenceId>); before the sign-in the app
        // must not be there yet.
        assertFalse(tenantPage("tenant1").contains("(${id}_ixdev)"))
        SageTestHost.browse(octopaas.getAuthenticationUrlForTenantAlias("ixdev_tenant1", "tenant"))
        // After the sign-in the deploy resumes, uploads, builds and deploys, so the wait allows up
        // to 60 s.
        assertTrue(waitUntil(60000) { tenantPage("tenant1").contains("(${id}_ixdev)") })
        // The deployed app is served under the tenant at
        // inst/<referenceId>/<referenceId>/home.htmld.
        val url = "${System.getProperty("wcp.host")}/tenants/tenant1/d/inst/${id}_ixdev/${id}_ixdev/home.htmld"
        val dialog = DialogWrapper.SHOWN.last { it.title == "Deploying to ixdev_tenant1" }
        assertTrue(texts(dialog.contentPanel).any { url in it }, texts(dialog.contentPanel).toString())
        assertTrue(URL(url).readText().contains("App ${id}_ixdev version"))
    }

    @Test
    fun `with a matching tenant token a failing build reports its error log lines and deploys nothing`() {
        withLanguageServer()
        val id = newApp("broken")
        // Invalid JSON in the orchestration makes the build fail.
        File(base, "apps/$id/orchestration/bad.orchestration").writeText("{ not json")
        // The noop sign-in leaves a valid tenant token with nothing to replay, so the deploy below
        // goes straight on without asking for a sign-in.
        SageTestHost.browse(octopaas.getAuthenticationUrlForTenantAlias("ixdev_tenant1", "noop"))
        waitUntil { !AccessTokenManager.isTenantAccessTokenExpired }
        Thread.sleep(1000) // lets the sign-in's replay (nothing for noop) run before the dialog answer is queued
        // Clearing the remembered tenant keeps an earlier test's choice from being preselected.
        DeployStateTracker.lastSelectedTenant = null
        val out = capture { log ->
            choose("ixdev_tenant1")
            run("action sage.rightclick.Deploy --place ProjectViewPopup --file apps/$id")
            // The output is polled until the build's parse error has been logged.
            waitUntil(40000) { log.toString().contains("does not parse") }
        }
        // The tool window colours each build log line by its tag: the parse error as an error, the rest as info.
        assertTrue(out.contains(Regex("""(?m)^\[error] \[error] bad\.yuca: does not parse""")), out)
        assertTrue(out.contains(Regex("""(?m)^\[info] Build FAILED""")), out)
        assertFalse(out.contains("[BROWSE]") || out.contains("Successfully deployed"))
        // The failed build left the tenant without the app.
        assertFalse(tenantPage("tenant1").contains("(${id}_ixdev)"))
    }

    /** Opens the project again as one with a WCP module, which installs the language server (served from the service's resources) that validation needs. */
    private fun withLanguageServer() {
        // The .iml marks the project as a WCP module; once it exists, the reopen and the wait are
        // skipped.
        if (File(base, "sage.iml").exists()) return
        val lib = File(System.getProperty("idea.plugins.path"), "sage/lib")
        File(base, "sage.iml").writeText("<module type=\"WCP_MODULE_TYPE\" version=\"4\"/>")
        // Reopening the project makes the IDE pick up the new module type.
        Launcher.start(base)
        // Waits up to 60 s for a jar to appear in the plug-in's lib folder, which shows the
        // language server was installed.
        assertTrue(waitUntil(60000) { lib.list()!!.any { it.endsWith(".jar") } })
    }

    /** A Hello World app made by the create-app wizard, with an id App Hub has not seen. */
    private fun newApp(prefix: String): String = (prefix + System.nanoTime() % 1000000).also { ProjectTest.createApp(it) }

    /** Answers the next choose dialog; the plug-in's dialog seam counts answers from its last reset. */
    private fun choose(answer: String) {
        // The reset comes first because the dialog seam counts answers from its last reset, so the
        // new answer becomes the next one used.
        SageDialogCreator.resetTestDialogResponse()
        SageDialogCreator.setTestDialogResponse(0, arrayOf(answer))
    }

    /**
     * Runs the right-click Push action on the app's local folder, as a user would.
     */
    private fun push(id: String) = run("action sage.rightclick.Push --place ProjectViewPopup --file apps/$id")

    /**
     * Reads the tenant home page live, so each check sees the current deploy state.
     */
    private fun tenantPage(alias: String) = URL("${System.getProperty("wcp.host")}/tenants/$alias/d/home.htmld").readText()

    /**
     * Redirects System.out into a buffer while block runs, restores the real stream even when
     * block throws, and then echoes what was captured.
     */
    private fun capture(block: (ByteArrayOutputStream) -> Unit): String {
        val out = ByteArrayOutputStream()
        val real = System.out
        // Autoflush makes each line reach the buffer at once, so block can poll it while the
        // deploy is still running.
        System.setOut(PrintStream(out, true))
        try { block(out) } finally { System.setOut(real) }
        return out.toString().also { print(it) }
    }
}
