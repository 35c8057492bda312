/*
 * Drives app creation, import, rename, version checks and project listeners through the host
 * launcher, signing the developer in against the local WCP service before wizard runs. createApp
 * feeds the wizard its answers in the order it asks for them, then runs the create action. Helpers
 * build App Hub apps, zip folders and reopen the project to collect new notifications.
 * wizardProject runs the New Project wizard once, lazily, and several tests read its folder and
 * printed tree. Each test uses its own reference ids, because all apps land in one shared project
 * folder.
 */
package com.ixtatra.sage

import com.intellij.idea.Launcher
import com.intellij.notification.Notifications
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.ui.Messages
import com.ixtatra.sage.SageTestHost.project
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.model.BusinessObjectFileType
import com.ixtatra.sage.request.WcpCoreServiceProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ProjectTest {
    companion object {
        /** The create-app wizard: source button, template, what the source needs, name, reference id. */
        fun createApp(refId: String, source: String = "New Blank App", vararg more: String): String {
            // Signs in first so the wizard runs with a developer session.
            SageTestHost.signIn()
            // Answers are queued in order: source, template, the source's extras, app name,
            // reference id, then the action. For example, createApp("imp9", "Import from App Hub",
            // "hub9") queues Import from App Hub, Hello World, hub9, App imp9, imp9.
            val out = run("answer $source", "answer Hello World", *more.map { "answer $it" }.toTypedArray(),
                "answer App $refId", "answer $refId", "action sage.CreateApplication")
            // answers left over when the wizard stopped early must not reach the next test
            while (true) Messages.setTestInputDialog(null)?.also { Messages.setTestInputDialog(it).show("") } ?: break
            return out
        }

        /** The create-app wizard's "From Local File", its file chooser answered with source. */
        fun createAppFrom(source: File, refId: String): String {
            // The file chooser is answered through this property; finally clears it so later
            // choosers get no answer.
            System.setProperty("idea.test.chooseFile", source.path)
            try {
                return createApp(refId, "From Local File")
            } finally {
                System.clearProperty("idea.test.chooseFile")
            }
        }

        fun app(refId: String) = File(project, "apps/$refId")

        /**
         * Creates an App Hub app on the local service with refId as both name and reference id, so
         * tests have a taken id.
         */
        fun hubApp(refId: String) = SageTestHost.signIn().let { WcpCoreServiceProvider.getApplicationService().createApplication(refId, refId, null) }

        /** Zip of a folder's files, paths relative to it. */
        fun zip(dir: File): ByteArray = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { z ->
                dir.walkTopDown().filter { it.isFile }.forEach { z.putNextEntry(ZipEntry(it.relativeTo(dir).path)); z.write(it.readBytes()) }
            }
        }.toByteArray()

        /** Opens the test project again (the host runs the startup activities); returns the new notifications. */
        fun reopen(): String {
            // Counts the notifications before the restart and returns only the new ones. Each is
            // "title subtitle [action texts]", joined by commas; an empty string means none.
            val shown = Notifications.SHOWN.size
            Launcher.start(project)
            return Notifications.SHOWN.drop(shown).joinToString { "${it.title} ${it.subtitle} ${it.actions.map(Notifications.Bus::text)}" }
        }

        /** The New Project wizard into a new folder and the tree printed there; then the test project again. */
        val wizardProject: Pair<File, String> by lazy {
            // Answers New Blank App, Hello World, Wizard App and wiz8, then creates the project in
            // the folder and prints its tree. The pair holds the folder and that output.
            SageTestHost.signIn()
            val folder = File(SageTestHost.work, "newProject")
            try {
                folder to run("answer New Blank App", "answer Hello World", "answer Wizard App", "answer wiz8",
                    "wizard ${folder.path}", "tree")
            } finally {
                // Reopens the shared project so later tests act on it again, even if the wizard
                // failed.
                Launcher.start(project)
            }
        }
    }

    @Test
    fun `the wizard creates a blank app from the Hello World template`() {
        createApp("blank8")
        assertTrue(File(app("blank8"), "appManifest.json").readText().contains("\"blank8\""))
        assertTrue(File(app("blank8"), "presentation/home.pmd").isFile)
    }

    @Test
    fun `the New Project wizard creates a WCP module with the app`() {
        val folder = wizardProject.first
        // The module file must carry the WCP module type.
        assertTrue(File(folder, "WorkdayExtendApps.iml").readText().contains("WCP_MODULE_TYPE"))
        assertTrue(File(folder, "apps/wiz8/presentation/wiz8.amd").isFile)
    }

    @Test
    fun `an App Hub app is imported under a new reference id`() {
        createApp("src9")
        // The trailing space marks this copy, so an import can be told from a fresh template.
        File(app("src9"), "presentation/home.pmd").appendText(" ")
        // A second hub app exists, so the import has more than one app to pick from.
        hubApp("a9")
        val hub = hubApp("hub9")
        // The bundle is a zip of src9's presentation folder; the id is nullable, hence the !!.
        WcpCoreServiceProvider.getApplicationService().uploadBundle(hub.id!!, zip(File(app("src9"), "presentation")))
        createApp("imp9", "Import from App Hub", hub.referenceId!!)
        // The imported page keeps the trailing space, and the amd is rewritten to imp9.
        assertTrue(File(app("imp9"), "presentation/home.pmd").readText().endsWith(" "))
        assertTrue(File(app("imp9"), "presentation/imp9.amd").readText().contains("\"imp9\""))
    }

    @Test
    fun `a company with no App Hub apps is told to select an app, and nothing is imported`() {
        SageTestHost.signIn()
        try {
            // Switches the session to the second company and back to the first in finally. The
            // output must carry the select prompt, not the failure title.
            SessionTest.changeCompany(1, "Partner Company")
            val out = run("answer Import from App Hub", "answer Hello World", "action sage.CreateApplication")
            assertTrue(out.contains("Import from App Hub: Select an app to import."), out)
            assertFalse(out.contains("Unable to Create New App"), out)
        } finally {
            SessionTest.changeCompany(0, "Ixtatra Dev Company")
        }
    }

    @Test
    fun `an app is created from a local zip or folder`() {
        createApp("src10")
        File(app("src10"), "presentation/home.pmd").appendText(" ")
        // Zips the whole src10 app; the loop then creates local10 from the zip and folder10 from
        // the folder itself.
        val zip = File(SageTestHost.work, "src10.zip").apply { writeBytes(zip(app("src10"))) }
        for ((source, id) in listOf(zip to "local10", app("src10") to "folder10")) {
            createAppFrom(source, id)
            assertTrue(File(app(id), "presentation/home.pmd").readText().endsWith(" "), id)
            assertTrue(File(app(id), "presentation/$id.amd").readText().contains("\"$id\""), id)
        }
    }

    @Test
    fun `app info - the wizard refuses bad characters, an App Hub id and an app folder already there`() {
        hubApp("dup36")
        createApp("loc36")
        // Each id must end the run with "exit code 1": bad#id has a "#", dup36 is taken on the
        // hub, and loc36 already has a folder. Only loc36's own folder may exist afterwards.
        for (id in listOf("bad#id", "dup36", "loc36")) assertTrue(createApp(id).contains("exit code 1"), id)
        assertFalse(app("bad#id").exists() || app("dup36").exists())
    }

    private fun versionCheck(xml: String): String {
        // Replaces the service's updates.xml with one plugin entry, reopens the project, and
        // restores the original text in finally.
        val updates = File(SageTestHost.data, "updates.xml")
        val original = updates.readText()
        updates.writeText("<plugins>$xml</plugins>")
        try { return reopen() } finally { updates.writeText(original) }
    }

    @Test
    fun `the version check tells of a plug-in update and of an unsupported IDE build`() {
        // The two entries differ in version and since-build. The first must give an update notice
        // with one action, and the second an unsupported-IDE notice with two. Running Update
        // IntelliJ must then open the update settings.
        val update = versionCheck("<plugin version=\"1.2.0\"><idea-version since-build=\"233\"/></plugin>")
        assertTrue(update.contains("Plugin Update Available [Update Plugin]"), update)
        val unsupported = versionCheck("<plugin version=\"1.0.0\"><idea-version since-build=\"100\"/></plugin>")
        assertTrue(unsupported.contains("Unsupported IntelliJ Version [Update IntelliJ, More Info]"), unsupported)
        assertTrue(run("notification-action Update IntelliJ").contains("UpdateSettingsConfigurable"))
    }

    @Test
    fun `version check - an up-to-date plug-in is quiet, one below minVersion must update`() {
        assertEquals("", versionCheck("<plugin version=\"1.0.0\"><idea-version since-build=\"233\"/></plugin>"))
        val required = versionCheck("<plugin version=\"1.3.0\" minVersion=\"1.1.0\"><idea-version since-build=\"233\"/></plugin>")
        // With version 1.3.0 and minVersion 1.1.0, the notice must be the required one and never
        // the Available one.
        assertTrue(required.contains("Required Update [Update Plugin]") && !required.contains("Available"), required)
    }

    @Test
    fun `opening a WCP project installs the JSON schemas`() {
        val folder = wizardProject.first
        // Opening the wizard's project must write the schema and register it in
        // .idea/jsonSchemas.properties.
        assertTrue(File(folder, "schemas/businessObject.schema.json").isFile)
        assertTrue(File(folder, ".idea/jsonSchemas.properties").readText().contains("businessObject.schema.json"))
    }

    /** Pastes (`copy`) or drags (`move`) a new attributes file into the folder; returns its text there without blanks. */
    private fun copyInto(name: String, folder: File, command: String = "copy"): String {
        // Writes a fresh source each call, so a move always has a file. The returned text has all
        // whitespace removed: the whole object if left alone, or just [{"a":1}] if trimmed.
        val source = File(SageTestHost.work, "src/$name").apply { parentFile.mkdirs(); writeText("{\"referenceID\":\"x\",\"attributes\":[{\"a\":1}]}") }
        run("$command ${source.path} ${folder.path}")
        return File(folder, name).readText().replace(Regex("\\s"), "")
    }

    @Test
    fun `a default attributes file pasted or dragged into an attributes folder keeps only its attributes`() {
        createApp("attr19")
        val folder = File(app("attr19"), "attributes")
        assertEquals("[{\"a\":1}]", copyInto("default.attributes", folder))
        // Frees the name so the move does not meet the pasted file.
        File(folder, "default.attributes").delete()
        assertEquals("[{\"a\":1}]", copyInto("default.attributes", folder, "move"))
    }

    @Test
    fun `attributes listener - leaves other files and other folders alone`() {
        createApp("attr19b")
        // A result starting with "{" means the file was left whole: the name is not
        // default.attributes, or the folder is not attributes.
        assertTrue(copyInto("other.attributes", File(app("attr19b"), "attributes")).startsWith("{"))
        assertTrue(copyInto("default.attributes", File(app("attr19b"), "model")).startsWith("{"))
    }

    @Test
    fun `the startup warm-up of the object mapper and injector runs without failing`() {
        val err = ByteArrayOutputStream()
        val real = System.err
        // Captures stderr while reopening, because the startup activity reports its failure there.
        System.setErr(java.io.PrintStream(err, true))
        try { reopen() } finally { System.setErr(real) }
        assertFalse(err.toString().contains("ClassloaderHackStartupActivity failed"), err.toString())
    }

    @Test
    fun `renaming an app's reference id rewrites its files and folder`() {
        createApp("ren35")
        // Renaming the app folder to ren35b must move it and rewrite the id in the manifest, smd
        // and amd, whose names change too.
        run("answer ren35b", "action RenameElement --place ProjectViewPopup --file apps/ren35")
        assertFalse(app("ren35").exists())
        assertTrue(File(app("ren35b"), "appManifest.json").readText().contains("\"ren35b\""))
        assertTrue(File(app("ren35b"), "presentation/ren35b.smd").readText().contains("\"ren35b\""))
        assertTrue(File(app("ren35b"), "presentation/ren35b.amd").readText().contains("\"ren35b\""))
    }

    @Test
    fun `rename - refuses bad characters and an App Hub id`() {
        hubApp("dup35")
        createApp("ren35c")
        // Two renames in one run, each refused with its own message; the folder must stay.
        val out = run("answer bad#id", "action RenameElement --file apps/ren35c", "answer dup35", "action RenameElement --file apps/ren35c")
        assertTrue(out.contains("refused: Reference ID must begin") && out.contains("refused: The Reference ID can't"), out)
        assertTrue(app("ren35c").exists())
    }

    @Test
    fun `the project view of a WCP module hides files that are not part of an app`() {
        // Keeps only the output after the "> tree" marker, so earlier wizard output is not
        // searched.
        val tree = wizardProject.second.substringAfter("> tree")
        assertTrue(tree.contains("home.pmd") && tree.contains("wiz8.amd"), tree)
        assertFalse(tree.contains("schemas") || tree.contains(".iml"), tree)
        assertTrue(FileTypeManager.getInstance().getFileTypeByExtension("businessobject") is BusinessObjectFileType)
    }
}
