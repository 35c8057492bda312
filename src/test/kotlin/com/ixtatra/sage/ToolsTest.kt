/*
 * Exercises the plug-in's developer tools through SageTestHost.run and through direct calls. It
 * covers PMD page tests, including running, navigation, result conversion, locations and storing
 * the run configuration. It also covers the CLI console and command runner, the CLI path and HTTP
 * proxy settings, and the documentation link. The app helper writes a page with two tags, title
 * and save, plus a test file beside it, and test builds one test entry. Tests that run files pass
 * the file paths to run and read its tagged output lines.
 */
package com.ixtatra.sage

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.search.GlobalSearchScope
import com.ixtatra.cage.actions.system.RunCliAction
import com.ixtatra.cage.cli.CliSplitEditor
import com.ixtatra.mallet.language.PmdExpressionTest
import com.ixtatra.mallet.language.PmdExpressionTestResult
import com.ixtatra.mallet.language.PmdSpecificationRunResult
import com.ixtatra.mallet.language.user.PmdUserTest
import com.ixtatra.mallet.language.user.PmdUserTestResult
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.auth.SageBaseUrlProvider
import com.ixtatra.sage.chisel.PmdTestLocator
import com.ixtatra.sage.chisel.PmdTestResultConverter
import com.ixtatra.sage.chisel.TestRunConfiguration
import com.ixtatra.sage.chisel.TestRunConfigurationFactory
import com.ixtatra.sage.cli.SageCliCommandRunner
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.wcptools.auth.WcpAccessToken
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.jdom.Element
import java.awt.Container
import java.io.File
import java.net.ServerSocket
import javax.swing.JTextArea

class ToolsTest {
    /**
     * SageTestHost.project is read first, and then the last open project is returned in its place.
     */
    private val project get() = SageTestHost.project.let { ProjectManager.getInstance().openProjects.last() }

    /** An app `<id>` with page `home.pmd` (tags title, save) and a test file `presentation/tests/hometest.json`. */
    private fun app(id: String, tests: String): File {
        // mkdirs creates the whole apps/<id>/presentation chain below the project's base path, and
        // does nothing if it already exists.
        val presentation = File(project.basePath, "apps/$id/presentation").apply { mkdirs() }
        File(presentation, "home.pmd").writeText("""{"id":"home","body":{"children":[{"type":"text","id":"title","label":"Hello"},{"type":"button","id":"save"}]}}""")
        return File(presentation, "tests/hometest.json").apply {
            parentFile.mkdirs()
            // tests is placed into the array as given, so callers join several entries with
            // commas.
            writeText("""{"appId":"$id","pmdId":"home","tests":[$tests]}""")
        }
    }

    /**
     * Values are spliced in without escaping, so they must contain no quotes.
     */
    private fun test(tag: String, property: String, description: String, expected: String) =
        """{"tagId":"$tag","property":"$property","description":"$description","expected":"$expected"}"""

    @Test
    fun `running a PMD test file shows the test tree with passed and failed tests`() {
        // The file holds two tests. The title's label is Hello, so that test passes. save is a
        // button rather than a link, so that test fails. The suite therefore fails with totals of
        // 2, 1 and 1.
        val file = app("runtests", test("title", "label", "shows hello", "Hello") + "," + test("save", "type", "is a link", "link"))
        val out = run("open ${file.path}", "run ${file.path}")
        assertTrue(out.contains("[LINE MARKER] 0 'Test home'"), out)
        assertTrue(out.contains("[SUITE] runtests FAILED @ runtests/"), out)
        // 44 is the offset of the first test entry, because the prefix
        // {"appId":"runtests","pmdId":"home","tests":[ is 44 characters long.
        assertTrue(out.contains("[TEST] shows hello PASSED @ hometest.json:44"), out)
        assertTrue(out.contains("[TEST] is a link FAILED: Expected type of 'save' to be \"link\" but was \"button\""), out)
        assertTrue(out.contains("[TESTS] total=2 passed=1 failed=1"), out)

        // the chosen file is stored with the run configuration and read back when the project is reopened
        val stored = Element("configuration")
        (TestRunConfigurationFactory().createTemplateConfiguration(project) as TestRunConfiguration).apply { selectedFile = file }.writeExternal(stored)
        val reopened = TestRunConfigurationFactory().createTemplateConfiguration(project) as TestRunConfiguration
        reopened.readExternal(stored)
        assertEquals(file, reopened.selectedFile)

        // Once the page is removed, the next run reports the missing page on the console instead
        // of running tests.
        File(file.parentFile.parentFile, "home.pmd").delete()
        assertTrue(run("run ${file.path}").contains("[CONSOLE] PMD page home.pmd of app runtests not found"))
    }

    @Test
    fun `go to test leads from a PMD tag to its test and back`() {
        val file = app("navtests", test("title", "label", "shows hello", "Hello"))
        val page = File(file.parentFile.parentFile, "home.pmd")
        // Both values are offsets in the raw text: tag is where the title tag's object starts, and
        // test is where the first test entry starts.
        val tag = page.readText().indexOf("{\"type\":\"text\"")
        val test = file.readText().indexOf("{\"tagId\"")
        // tag + 10 falls inside the "text" value of that object, so the caret sits within the tag.
        // The expected target is the start offset of the test entry.
        val toTest = run("goto-test ${page.path} ${tag + 10}")
        assertTrue(toTest.contains("[GOTO TEST] ${file.path}:$test\n") && toTest.contains("[EDITOR] opened ${file.path}"), toTest)
        // test + 5 falls inside the entry's tagId key, and going back must land on the tag's start
        // offset in the page.
        val back = run("goto-test ${file.path} ${test + 5}")
        assertTrue(back.contains("[GOTO TEST] ${page.path}:$tag\n") && back.contains("[EDITOR] opened ${page.path}"), back)
    }

    @Test
    fun `the CLI console runs WQL queries and data source commands`() {
        run("action sage.RunCli")
        // The action opens the file .idea/wcpCli in the project, and !! fails the test at once if
        // that file is missing.
        val cliFile = LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath, ".idea/wcpCli"))!!
        assertTrue(cliFile in FileEditorManager.getInstance(project).openFiles)
        // openFile returns the editors for the file, and exactly one of them must be the CLI split
        // editor.
        val editor = FileEditorManager.getInstance(project).openFile(cliFile, true).filterIsInstance<CliSplitEditor>().single()
        // The last read-only text area anywhere in the editor's component tree is taken as the
        // results pane.
        val results = components(editor.component).filterIsInstance<JTextArea>().last { !it.isEditable }
        fun query(text: String): String {
            // Replaces the whole document text and starts the query on the event dispatch thread,
            // then waits until both have run.
            javax.swing.SwingUtilities.invokeAndWait {
                com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(cliFile)!!.let { it.replaceString(0, it.textLength, text) }
                editor.runQuery()
            }
            // The pane text starts with Running while a query is in progress. The loop polls, up
            // to 30000, until that prefix is gone, and the pane then holds the answer.
            SageTestHost.waitUntil(30000) { !results.text.startsWith("Running") }
            return results.text
        }
        val q = query("SELECT fullName FROM allWorkers WHERE department = 'Finance'")
        assertTrue(q.contains("\"fullName\" : \"Ben Okafor\""), q)
        val d = query("datasources describe organizations")
        assertTrue(d.contains("\"field\" : \"headcount\""), d)
    }

    /**
     * Depth first: each child is followed by all of its descendants, so nested panels are searched
     * too.
     */
    private fun components(c: Container): List<java.awt.Component> =
        c.components.flatMap { listOf(it) + if (it is Container) components(it) else emptyList() }

    @Test
    fun `setting the CLI path stores it`() {
        val stored = File(SageTestHost.work, ".cage/cli.path")
        try {
            // The path is set once through the action and once through the status bar entry, and
            // wcpPath must return each new value.
            run("answer /opt/wcp/bin/wcp", "action sage.UpdateCliPath")
            assertEquals("/opt/wcp/bin/wcp", RunCliAction.wcpPath())
            run("answer /opt/other/wcp", "statusbar click Update CLI Path")
            assertEquals("/opt/other/wcp", RunCliAction.wcpPath())
        } finally {
            // Deleting the stored file in finally keeps the path set here out of later tests.
            stored.delete()
        }
    }

    @Test
    fun `a proxy set on the HTTP Proxy page is used by the next WCP call`() {
        // Port 0 lets the system choose a free port. The socket acts as the proxy and serves one
        // connection.
        ServerSocket(0).use { proxy ->
            var requestLine = ""
            val server = Thread {
                // Only the first line of the request is kept. It then sends a minimal 401 with a
                // two-byte body to end the call.
                proxy.accept().use { s ->
                    requestLine = s.getInputStream().bufferedReader().readLine()
                    s.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".toByteArray())
                }
            }.apply { start() }
            try {
                // The two answers supply the proxy host and port for the page that the action
                // opens.
                run("answer 127.0.0.1", "answer ${proxy.localPort}", "action sage.ConfigureHttpProxy")
                // A dummy token is enough because only the request line the proxy receives is
                // checked, and runCatching swallows the failed call.
                runCatching { WcpCoreServiceProvider.getUserService().getUserProfile(WcpAccessToken("t", 0, "Bearer")) }
            } finally {
                // Cleared in finally so that later WCP calls in this JVM do not go through the
                // closed proxy.
                System.clearProperty("http.proxyHost") // the page's store
                System.clearProperty("http.proxyPort")
            }
            // Waits up to 5000 ms for the proxy thread, so requestLine is set before the assertion
            // reads it.
            server.join(5000)
            // A request sent through a proxy carries the absolute URL in its request line, so the
            // line must name the wcp.host value and the users/me path.
            assertEquals("GET ${System.getProperty("wcp.host")}/api/v1/users/me HTTP/1.1", requestLine)
        }
    }

    @Test
    fun `open documentation goes to the documentation page`() {
        // Headless: the action's Desktop.browse fails with an error dialog, so the test does the browser's part.
        val out = run("action sage.OpenDocumentation")
        assertTrue(out.contains("[ACTION] sage.OpenDocumentation text='Open Documentation' visible=true enabled=true"), out)
        // The URL comes from the injected SageBaseUrlProvider and must be the wcp.host value
        // followed by /docs.
        val url = SageInjector.getInstance(SageBaseUrlProvider::class.java).getDocumentationUrl()
        assertEquals(System.getProperty("wcp.host") + "/docs", url)
        assertEquals(200, SageTestHost.browse(url))
    }

    @Test
    fun `CLI commands - datasources text goes to wql datasources without its comment, anything else is a query`() {
        val runner = SageInjector.getInstance(SageCliCommandRunner::class.java)
        // The leading spaces and the # comment are dropped, and the command lists data sources
        // filtered by worker. allWorkers appears and organizations does not.
        val listed = runner.runCliCommand("  datasources list worker # all of them", false)!!
        assertTrue(listed.contains("\"alias\" : \"allWorkers\"") && !listed.contains("organizations"), listed)
        // The bare word also counts as a data source command and reports both sources, total 2.
        assertTrue(runner.runCliCommand("datasources", false)!!.contains("\"total\" : 2"))
        // Text that is not a datasources command runs as a query. Only Engineering has a headcount
        // over 1, so the total is 1.
        val query = runner.runCliCommand("SELECT name FROM organizations WHERE headcount > 1", false)!!
        assertTrue(query.contains("\"name\" : \"Engineering\"") && query.contains("\"total\" : 1"), query)
    }

    @Test
    fun `test results - failures carry their message, user tests hang under the page`() {
        // Holds one failing expression test and one failing user test on page home of app a.
        val result = PmdSpecificationRunResult("a", "home",
            listOf(PmdExpressionTestResult(PmdExpressionTest("save", "type", "is a link"), false, "was button")),
            listOf(PmdUserTestResult(PmdUserTest("flow", listOf("x")), false, "Tags not found: x")))
        val messages = PmdTestResultConverter().convert(result).map { it.toString() }
        // The converter's messages are checked by position, so any change to their order or count
        // shifts the indices below.
        assertEquals(10, messages.size)
        assertTrue(messages[4].startsWith("##teamcity[testFailed name='is a link'") && "message='was button'" in messages[4], messages[4])
        // The expression test's node id joins its property and its description, giving type: is a
        // link.
        assertTrue("nodeId='type: is a link'" in messages[4])
        // The user test hangs under the page node home and carries its failure text.
        assertTrue("parentNodeId='home'" in messages[6] && "message='Tags not found: x'" in messages[7], messages.toString())
    }

    @Test
    fun `test locations - ids built by the converter resolve to the test objects, others to nothing`() {
        app("loctests", test("title", "label", "shows hello", "Hello") + "," + test("save", "type", "is a button", "button"))
        val locator = PmdTestLocator()
        fun find(id: String) = id.split("://").let { locator.getLocation(it[0], it[1], project, GlobalSearchScope.allScope(project)) }
        // The ids for the app with its page and for the app alone are looked up together and yield
        // 2 locations in total.
        assertEquals(2, find(PmdTestLocator.createLocationId("loctests", "home")).size + find(PmdTestLocator.createLocationId("loctests")).size)
        assertEquals(1, find(PmdTestLocator.createLocationId("loctests", "home", "save", "is a button")).size)
        // This id pairs save with the title test's description, so it matches no test entry.
        assertTrue(find(PmdTestLocator.createLocationId("loctests", "home", "save", "shows hello")).isEmpty())
        // The app has no page named other, so nothing resolves.
        assertTrue(find(PmdTestLocator.createLocationId("loctests", "other", "save")).isEmpty())
    }
}
