/*
 * Runs its tests inside a second project of the WCP module type. wcpProject opens that project
 * once, and it stays open for the class until close starts SageTestHost.project again. Its startup
 * installs a language server jar into the plug-ins folder and registers it by file extension. The
 * tests check that install and its repair, the validation notifications for an app, read-only
 * files whose fixes open the developer site, guarded id fields, schema checks of model files and
 * the choice of jar. app writes starter files with extra or replaced files, and shownSince reads
 * the notifications that follow a size taken before an action.
 */
package com.ixtatra.sage

import com.intellij.idea.Launcher
import com.intellij.notification.Notifications
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.SageTestHost.waitUntil
import com.ixtatra.sage.lsp.LanguageCommandResponseReader
import com.ixtatra.sage.lsp.SageLanguageServerPluginManager
import com.ixtatra.sage.model.ModelComponentValidator
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.wso2.lsp4intellij.IntellijLanguageClient

class ValidationTest {
    companion object {
        /**
         * The folder the second project opens from, under the host's work folder.
         */
        private val root = File(SageTestHost.work, "wcp-project")
        /**
         * Resolved against the working directory. The installed jar is compared byte for byte with
         * this file.
         */
        private val lsJar = File("../stubs/languageserver/target/languageserver-stub-1.0.0.jar")
        private val host get() = System.getProperty("wcp.host")
        /**
         * Set once the project has been opened, so wcpProject opens it only once per class and
         * close knows whether to switch back.
         */
        private var opened = false

        /** Opens (once) a project with a WCP module; its startup activities install the language server. */
        fun wcpProject(): File {
            if (!opened) {
                root.mkdirs()
                // The module file's type marks the folder as a WCP project, and Launcher.start
                // then opens it.
                File(root, "wcp-project.iml").writeText("<module type=\"WCP_MODULE_TYPE\" version=\"4\"/>\n")
                Launcher.start(root)
                opened = true
                // Blocks until some extension has a server definition, up to 30000, so callers
                // find the language server registered.
                waitUntil(30000) { IntellijLanguageClient.getExtToServerDefinition().isNotEmpty() }
            }
            return root
        }

        /** Writes an app (starter files) with the given files on top, relative to the app folder. */
        fun app(id: String, vararg files: Pair<String, String>): File {
            // Goes through wcpProject, so writing an app opens the project first if needed.
            val dir = File(wcpProject(), "apps/$id")
            // Adding the given pairs to this map lets a given file replace a starter of the same
            // path, as idApp does with site.smd. Each file's parent folder is created before the
            // file is written.
            val starter = mapOf(
                "appManifest.json" to """{"id":"${id}Id","referenceId":"${id}_ixdev","name":"$id"}""",
                "presentation/$id.amd" to """{"applicationId":"$id","name":"$id"}""",
                "presentation/site.smd" to """{"id":"site","siteId":"site","applicationId":"$id"}""",
                "presentation/home.pmd" to """{"id":"home","title":{"id":"t","type":"title","label":"Home"}}""",
            )
            (starter + files).forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs(); writeText(text) } }
            return dir
        }

        private val project get() = ProjectManager.getInstance().openProjects.last()

        /**
         * Both lookups use !!, so a file that the VFS or PSI cannot find fails the test at once.
         */
        private fun psi(file: File) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file)!!)!!

        /**
         * Notifications.SHOWN grows across tests. Dropping the first start entries keeps only the
         * notifications shown after the caller took its size.
         */
        private fun shownSince(start: Int, title: String) = Notifications.SHOWN.toList().drop(start).filter { it.title == title }.map { it.content }

        @AfterAll
        @JvmStatic
        fun close() {
            // Stops the servers started for this project before leaving it.
            IntellijLanguageClient.stopAllLanguageServers()
            // Switches back to the host's project only if this class opened its own.
            if (opened) Launcher.start(SageTestHost.project)
        }
    }

    @Test
    fun `opening a WCP project installs the checked language server and registers it`() {
        wcpProject()
        val installed = File(System.getProperty("idea.plugins.path"), "sage/lib/${lsJar.name}")
        // The jar must appear under sage/lib in the plug-ins path, and smd files must be mapped to
        // a server.
        assertTrue(waitUntil(30000) { installed.isFile && IntellijLanguageClient.getExtToServerDefinition().containsKey("smd") })
        // The installed file must be an exact copy of the stub jar.
        assertTrue(installed.readBytes().contentEquals(lsJar.readBytes()))
        val command = IntellijLanguageClient.getExtToServerDefinition()["pmd"]!!.command()
        // Only positions 0, 3 and 4 of the pmd server's command are checked: java, -jar and the
        // installed path.
        assertEquals(listOf("java", "-jar", installed.path), listOf(command[0], command[3], command[4]))

        // Three extra bytes make the installed jar differ from the stub, and reopening the project
        // must restore it.
        installed.appendBytes(byteArrayOf(1, 2, 3))
        Launcher.start(wcpProject())
        // the definitions are cleared before the repair and registered again after it
        assertTrue(waitUntil(30000) {
            IntellijLanguageClient.getExtToServerDefinition().containsKey("smd") && installed.readBytes().contentEquals(lsJar.readBytes())
        })
    }

    @Test
    fun `validating an app runs the language server and reports each diagnostic`() {
        val dir = app("valApp")
        var start = Notifications.SHOWN.size
        run("action sage.rightclick.Validate --place ProjectViewPopup --file apps/valApp")
        // A clean starter app gives exactly one notification, which says that no problems were
        // found.
        assertEquals(listOf("No problems were found in valApp."), shownSince(start, "Validation"))

        // The page gets truncated JSON and the siteId no longer equals the file name. Each fault
        // gives one diagnostic, so exactly two notifications follow.
        File(dir, "presentation/home.pmd").writeText("{ \"id\": ")
        File(dir, "presentation/site.smd").writeText("""{"id":"site","siteId":"other","applicationId":"valApp"}""")
        start = Notifications.SHOWN.size
        run("action sage.rightclick.Validate --place ProjectViewPopup --file apps/valApp")
        val shown = shownSince(start, "Validation")
        assertEquals(2, shown.size, shown.toString())
        assertTrue(shown.any { it.contains("home.pmd:1: Invalid JSON") }, shown.toString())
        assertTrue(shown.any { it.contains("Site Id \"other\" must match file name \"site\"") }, shown.toString())

        // a diagnostic without the optional severity is an error, and the files after it are kept
        val read = LanguageCommandResponseReader().processDiagnosticSeverities(Gson().fromJson(
            """[{"uri":"file:/a","diagnostics":[{"message":"m"}]},{"uri":"file:/b","diagnostics":[]}]""", Any::class.java))
        assertTrue(read.hasErrors() && read.diagnostics!!.size == 2, read.toString())
    }

    @Test
    fun `attributes and orchestrations are read-only and their fixes open the developer site`() {
        val dir = app("annApp", "attributes/default.attributes" to """{"referenceID":"annApp","attributes":[]}""",
            "orchestration/approve.orchestration" to """{"name":"approve"}""")
        // Each triple holds a file, the fix offered on it and the page the fix must browse to. The
        // attributes URL uses the referenceId annApp_ixdev. The orchestration URL uses the
        // manifest id annAppId and the orchestration's name.
        for ((file, fix, url) in listOf(Triple("attributes/default.attributes", "Edit Attributes in Developer Site", "$host/console/apps/annApp_ixdev"),
                Triple("orchestration/approve.orchestration", "Edit Orchestration in Developer Site", "$host/console/orchestrations/annAppId?level=DEVELOPMENT&orchestration=approve"))) {
            val out = run("fix ${File(dir, file).path} $fix")
            assertTrue(out.contains("cannot be authored with the Extend plugin [fixes: $fix]") && out.contains("[BROWSE] $url\n"), out)
            // The editor document of the file must be read-only.
            assertFalse(PsiDocumentManager.getInstance(project).getDocument(psi(File(dir, file)))!!.isWritable)
        }
    }

    @Test
    fun `id fields are guarded and a wrong siteId is reported`() {
        val dir = app("idApp", "presentation/site.smd" to """{"siteId":"wrong","applicationId":"idApp"}""",
            "model/order.businessobject" to """{"id":1,"name":"order","fields":[{"id":2}]}""")
        // This smd has no id field. Its wrong siteId is reported as an error, and applicationId is
        // flagged read-only as information.
        val smd = run("open ${File(dir, "presentation/site.smd").path}")
        assertTrue(smd.contains("ERROR") && smd.contains("Site Id \"wrong\" must match file name site"), smd)
        assertTrue(smd.contains("INFORMATION") && smd.contains("The applicationId field is read-only"), smd)
        val bo = run("open ${File(dir, "model/order.businessobject").path}")
        // The id warning may repeat in the output, but distinct must reduce it to a single line.
        assertEquals(1, bo.lines().filter { it.contains("you can no longer change the id of a business object") }.distinct().size, bo)
        // Offset 22 lies in the applicationId key of the smd file, and offset 3 lies in the id key
        // of the business object. Both positions are inside guarded text.
        for ((file, offset) in listOf("presentation/site.smd" to 22, "model/order.businessobject" to 3)) {
            val document = PsiDocumentManager.getInstance(project).getDocument(psi(File(dir, file)))!!
            val before = document.text
            // The edit falls inside a guarded block and is refused, so the text stays the same.
            document.replaceString(offset, offset + 1, "x")
            assertEquals(before, document.text)
            // Reopening must not add a second guard, so exactly one guarded block remains on the
            // document.
            run("open ${File(dir, file).path}")
            assertEquals(1, (document as DocumentImpl).guardedBlocks.size)
        }
        // An id rewritten on disk after its editor opened is guarded over its new text, up to right after the value.
        val order = File(dir, "model/order.businessobject").apply { writeText("""{"id":35,"name":"order"}""") }
        run("open ${order.path}")
        val document = PsiDocumentManager.getInstance(project).getDocument(psi(order))!!
        // Offset 8 is the position right after 35 in {"id":35, so an insertion there touches the
        // guard and is refused.
        document.replaceString(8, 8, "x")
        assertEquals("""{"id":35,"name":"order"}""", document.text)
        assertEquals(1, (document as DocumentImpl).guardedBlocks.size)
    }

    @Test
    fun `model files are checked against the schemas - template passes, missing field and bad JSON are reported`() {
        // The business object file template, with its NAME placeholder replaced, must pass the
        // schema check.
        val template = javaClass.getResource("/fileTemplates/internal/businessObject.businessobject.ft")!!.readText()
        app("modelApp", "model/fresh.businessobject" to template.replace("\${NAME}", "fresh"),
            "model/noName.businessobject" to """{"id":3}""", "model/broken.task" to "{\"id\": ")
        val start = Notifications.SHOWN.size
        // validate returns false because two of the three model files fail.
        assertFalse(ModelComponentValidator().validate("modelApp", project))
        val shown = shownSince(start, "Model validation")
        // The file made from the template adds no notification, so only noName and broken are
        // reported.
        assertEquals(2, shown.size, shown.toString())
        assertTrue(shown.any { it.startsWith("noName.businessobject") && it.contains("name") }, shown.toString())
        assertTrue(shown.any { it.startsWith("broken.task: JSON Processing Error at line 1") }, shown.toString())
    }

    @Test
    fun `language server install keeps the newest local jar and rejects a download that does not match its checksum`() {
        wcpProject()
        val plugins = System.getProperty("idea.plugins.path")
        // Saved so that the finally block can restore wcp.host after it has been pointed at the
        // local server.
        val realHost = host
        // Port 0 picks a free port. The server answers every path ending in .json with metadata
        // for version 2.0.0, and every other path with a body that is not the jar.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { x ->
                val body = if (x.requestURI.path.endsWith(".json")) """{"name":"ls","version":"2.0.0","id":"ls","sha256CheckSum":"00"}""" else "not the jar"
                x.sendResponseHeaders(200, body.length.toLong()); x.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        try {
            val lib = File(SageTestHost.work, "plugins-rules/sage/lib").apply { mkdirs() }
            // lib is plugins-rules/sage/lib, so its grandparent becomes the plug-ins path and
            // initialize works in lib.
            System.setProperty("idea.plugins.path", lib.parentFile.parent)
            File(lib, "languageserver-stub-1.9.0.jar").writeText("old")
            lsJar.copyTo(File(lib, "languageserver-stub-1.10.0.jar"))
            SageLanguageServerPluginManager().initialize()
            // Only 1.10.0 survives beside 1.9.0, so the pick is not a plain text comparison of the
            // names, which would rank 1.9.0 higher.
            assertEquals(listOf("languageserver-stub-1.10.0.jar"), lib.list()!!.toList())

            lib.listFiles()!!.forEach { it.delete() }
            // With no local jar left, initialize downloads from the local server, and the body
            // served there does not match the checksum listed in the metadata.
            System.setProperty("wcp.host", "http://127.0.0.1:${server.address.port}")
            SageLanguageServerPluginManager().initialize()
            // The mismatched download must not be kept in lib.
            assertEquals(emptyList<String>(), lib.list()!!.toList())
        } finally {
            // Both properties are restored and the server is stopped even when an assertion fails,
            // because later tests read these properties.
            System.setProperty("idea.plugins.path", plugins)
            System.setProperty("wcp.host", realHost)
            server.stop(0)
        }
    }
}
