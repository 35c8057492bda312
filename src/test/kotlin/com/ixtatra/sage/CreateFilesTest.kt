/*
 * Exercises the plug-in's create actions against one app folder that the companion object builds
 * once inside the shared test project. Each test runs an action through SageTestHost.run, putting
 * any "answer" command ahead of the action command so the name dialog gets its reply. It then
 * reads the new file back as JSON or text and checks ids, names, seeded labels, locations and
 * label files. All tests share the app folder, so what one test writes stays for the others. The
 * translation-key tests that add pages copy the presentation folder away first and restore it in
 * finally.
 */
package com.ixtatra.sage

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.actions.translation.LabelAndLanguageForm
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class CreateFilesTest {
    companion object {
        /**
         * Current millis modulo 100000 keeps the suffix to at most five digits; for example,
         * millis ending in 12345 give "files12345".
         */
        val id = "files${System.currentTimeMillis() % 100000}"
        /**
         * Built the first time the companion is touched. The apply block lays out the folders and
         * seed files the actions read: a manifest with referenceId, an amd, an smd whose only
         * language is en_US, a home page and an en_US label file with one key.
         */
        val app: File = File(SageTestHost.project, "apps/$id").apply {
            listOf("model", "attributes", "presentation/pods", "presentation/tests", "presentation/presentationLabels")
                .forEach { File(this, it).mkdirs() }
            File(this, "appManifest.json").writeText("""{"referenceId":"$id","name":"$id"}""")
            File(this, "presentation/$id.amd").writeText("""{"applicationId":"$id","name":"$id","tasks":[]}""")
            File(this, "presentation/$id.smd").writeText(
                """{"id":"$id","siteId":"$id","applicationId":"$id","languages":[{"code":"en_US","label":"English"}]}""")
            File(this, "presentation/home.pmd").writeText(
                "{\n  \"id\": \"home\",\n  \"title\": {\"id\": \"t\", \"type\": \"title\", \"label\": \"Hello\"}\n}\n")
            File(this, "presentation/presentationLabels/en_US.properties").writeText("homeTitle=Hello World\n")
            // Holds id 7, so a new business object must get 8; Other.report holds 40, so a new
            // report must get 41. Types with no file here are expected to start at 1.
            File(this, "model/Old.businessobject").writeText("""{"id":7,"name":"Old"}""")
            File(this, "model/Other.report").writeText("""{"id":40,"name":"Other"}""")
        }
        val mapper = ObjectMapper()
        /**
         * Reads a path relative to the app folder into a Jackson tree; readTree throws on a
         * missing file, which fails the test.
         */
        fun json(path: String): JsonNode = mapper.readTree(File(app, path))

        /** Runs a create action on a folder of the app, answering its name dialog. */
        fun create(action: String, folder: String, name: String) =
            run("answer $name", "action $action --place ProjectViewPopup --file apps/$id/$folder")

        /** Creates a model file and checks the id it got and, where the action seeds, label and collection. */
        fun model(action: String, name: String, ext: String, id: Int, seeded: Boolean): JsonNode {
            create(action, "model", name)
            // The file is looked up by the name given to the dialog plus the type's extension.
            val node = json("model/$name.$ext")
            assertEquals(id, node["id"].asInt())
            assertEquals(name, node["name"].asText())
            // A seeded label is "Time Off " plus the name without its "TimeOff" prefix, so
            // "TimeOffRequest" gives "Time Off Request". For unseeded types node["label"] must be
            // absent, because only then does the safe call yield null.
            assertEquals(if (seeded) "Time Off ${name.removePrefix("TimeOff")}" else null, node["label"]?.asText())
            return node
        }
    }

    @Test
    fun `business object gets the id after the highest of its type, label and collection`() {
        // The id is 8, one above Old.businessobject. The collection name is the lower-camel plural
        // "timeOffRequests", and its label is "Time Off Requests".
        val node = model("sage.CreateBusinessObject", "TimeOffRequest", "businessobject", 8, true)
        assertEquals("timeOffRequests", node["defaultCollection"]["name"].asText())
        assertEquals("Time Off Requests", node["defaultCollection"]["label"].asText())
    }

    @Test
    fun `new business process`() {
        // The id is 1 because the model folder holds no business process yet.
        val node = model("sage.CreateBusinessProcess", "TimeOffFlow", "businessprocess", 1, true)
        assertEquals("Business Process Type for Time Off Flow", node["description"].asText())
    }

    @Test
    fun `new security domain`() { model("sage.CreateSecurityDomain", "TimeOffZone", "securitydomain", 1, false) }

    @Test
    fun `new attachment`() { model("sage.CreateAttachment", "TimeOffNote", "attachment", 1, true) }

    @Test
    fun `new task`() { model("sage.CreateTask", "TimeOffApproval", "task", 1, true) }

    /**
     * The id is 41, one above the 40 in Other.report.
     */
    @Test
    fun `new report`() { model("sage.CreateReport", "TimeOffSummary", "report", 41, false) }

    @Test
    fun `pmd page named after its file`() {
        create("sage.CreatePmd", "presentation", "leavePage")
        assertEquals("leavePage", json("presentation/leavePage.pmd")["id"].asText())
    }

    @Test
    fun `pod file in pods`() {
        create("sage.CreatePod", "presentation/pods", "leavePod")
        assertTrue(File(app, "presentation/pods/leavePod.pod").isFile)
    }

    @Test
    fun `script goes to presentation scripts`() {
        create("sage.CreateScript", "presentation", "leaveScript")
        // Run on the presentation folder, yet the file must land in presentation/scripts, and its
        // text must contain the name.
        assertTrue(File(app, "presentation/scripts/leaveScript.script").readText().contains("leaveScript"))
    }

    @Test
    fun `card goes to presentation cards`() {
        create("sage.CreateCard", "presentation", "leaveCard")
        assertEquals("leaveCard", json("presentation/cards/leaveCard.card")["id"].asText())
    }

    @Test
    fun `pmd test file carries the app id`() {
        create("sage.CreateChiselTest", "presentation/tests", "leaveTest")
        // appId must equal the companion id written into the manifest and amd.
        assertEquals(id, json("presentation/tests/leaveTest.json")["appId"].asText())
    }

    @Test
    fun `default attributes with the reference id, then greyed out`() {
        // The printed presentation state must read enabled=true while no default.attributes
        // exists. Its referenceID must come from the manifest's referenceId. A second run must
        // show the action visible but disabled.
        val first = run("action sage.CreateAttributes --place ProjectViewPopup --file apps/$id/attributes")
        assertTrue(first.contains("enabled=true"), first)
        assertEquals(id, json("attributes/default.attributes")["referenceID"].asText())
        assertTrue(run("action sage.CreateAttributes --place ProjectViewPopup --file apps/$id/attributes")
            .contains("visible=true enabled=false"))
    }

    @Test
    fun `language file copies the keys with empty values`() {
        run("action sage.NewLanguageFile --place ProjectViewPopup --file apps/$id/presentation/presentationLabels")
        // The new file is named en-US with a hyphen even though the source file is en_US. Every
        // line must end in "=", so all values are blank.
        val lines = File(app, "presentation/presentationLabels/en-US.properties").readLines()
        assertTrue(lines.contains("homeTitle=") && lines.all { it.endsWith("=") }, lines.toString())
    }

    @Test
    fun `pmd string becomes a translation key`() {
        val pmd = "apps/$id/presentation/home.pmd"
        // Set before the run so the action's label dialog resolves to helloLabel and the language
        // fr.
        LabelAndLanguageForm.testDialogLabel = "helloLabel"
        LabelAndLanguageForm.testDialogLanguage = "fr"
        // One character past the start of "Hello" puts the offset inside the title's label string.
        val offset = File(SageTestHost.project, pmd).readText().indexOf("Hello") + 1
        val out = run("action sage.CreateTranslationKey --place EditorPopup --file $pmd --offset $offset")
        assertTrue(out.contains("visible=true"), out)
        // Flushes the editor's changed document to disk; without this, reading home.pmd with
        // java.io would still show "Hello".
        FileDocumentManager.getInstance().saveAllDocuments()
        assertEquals("<% presentationLabels.helloLabel %>", json("presentation/home.pmd")["title"]["label"].asText())
        // Index 1 because en_US sits at 0, so fr must be appended after it.
        assertEquals("fr", json("presentation/$id.smd")["languages"][1]["code"].asText())
        val labels = File(app, "presentation/presentationLabels")
        // The new key goes at the end of en_US with a blank value. The new fr file lists the
        // existing homeTitle blank, then helloLabel. These changes stay in the shared app.
        assertTrue(File(labels, "en_US.properties").readText().endsWith("helloLabel=\n"))
        assertTrue(File(labels, "fr.properties").readText().contains("homeTitle=\nhelloLabel=\n"))
    }

    @Test
    fun `translation key - the SMD's own language is preselected and not added again`() {
        // promptForLabelKey with "en_US" must preselect "en-US" in the private combo, which is
        // read through reflection.
        val form = LabelAndLanguageForm().apply { promptForLabelKey("Hello", "en_US") }
        val combo = LabelAndLanguageForm::class.java.getDeclaredField("defaultLanguageInput").apply { isAccessible = true }.get(form)
        assertEquals("en-US", (combo as javax.swing.JComboBox<*>).selectedItem)

        val presentation = File(app, "presentation")
        // The copy overwrites any earlier one; finally restores it, so bye.pmd and the label
        // changes do not stay.
        presentation.copyRecursively(File(SageTestHost.work, "presentation-$id"), true)
        File(presentation, "bye.pmd").writeText("{\"id\": \"bye\", \"title\": {\"id\": \"t\", \"label\": \"Bye\"}}")
        LabelAndLanguageForm.testDialogLabel = "byeLabel"
        LabelAndLanguageForm.testDialogLanguage = "en-US"
        try {
            // 45 is the index of the B in "Bye" in the text written above.
            run("action sage.CreateTranslationKey --place EditorPopup --file apps/$id/presentation/bye.pmd --offset 45")
            assertTrue(File(presentation, "presentationLabels/en_US.properties").readText().endsWith("byeLabel=\n"))
            // Exactly one en_US entry means the smd's own language was not appended again.
            assertEquals(1, json("presentation/$id.smd")["languages"].count { it["code"].asText() == "en_US" })
        } finally {
            presentation.deleteRecursively()
            File(SageTestHost.work, "presentation-$id").copyRecursively(presentation)
        }
    }

    @Test
    fun `translation key - a key that exists keeps its translations`() {
        val presentation = File(app, "presentation")
        presentation.copyRecursively(File(SageTestHost.work, "presentation-hi-$id"), true)
        val pmd = File(presentation, "hi.pmd").apply { writeText("{\"id\": \"hi\", \"title\": {\"id\": \"t\", \"label\": \"Hi\"}}") }
        LabelAndLanguageForm.testDialogLabel = "homeTitle"
        LabelAndLanguageForm.testDialogLanguage = "de-DE"
        try {
            // indexOf is case-sensitive, so it skips the id "hi" and finds the label "Hi".
            run("action sage.CreateTranslationKey --place EditorPopup --file apps/$id/presentation/hi.pmd --offset ${pmd.readText().indexOf("Hi")}")
            val labels = File(presentation, "presentationLabels")
            // The existing key keeps "Hello World" rather than being reset to blank, and de-DE
            // gets exactly one homeTitle line.
            assertEquals(listOf("homeTitle=Hello World"), File(labels, "en_US.properties").readLines().filter { it.startsWith("homeTitle") })
            assertEquals(1, File(labels, "de-DE.properties").readLines().count { it.startsWith("homeTitle") })
        } finally {
            presentation.deleteRecursively()
            File(SageTestHost.work, "presentation-hi-$id").copyRecursively(presentation)
        }
    }

    @Test
    fun `bad names are refused and nothing is created`() {
        // A lower-camel task name and a page name starting with a digit must both print "refused"
        // and leave no file.
        assertTrue(create("sage.CreateTask", "model", "timeOff").contains("refused"))
        assertFalse(File(app, "model/timeOff.task").exists())
        assertTrue(create("sage.CreatePmd", "presentation", "1page").contains("refused"))
        assertFalse(File(app, "presentation/1page.pmd").exists())
    }

    @Test
    fun `non-prod actions are hidden in PROD`() {
        // Finally puts back DEV, the value SageTestHost sets at start. Both actions must then
        // report visible=false, hence the count of 2.
        System.setProperty("cage.environment", "PROD")
        try {
            val out = run("action sage.CreateChiselTest --place ProjectViewPopup --file apps/$id/presentation/tests",
                "action sage.CreateAttributes --place ProjectViewPopup --file apps/$id/attributes")
            assertEquals(2, Regex("visible=false").findAll(out).count(), out)
        } finally {
            System.setProperty("cage.environment", "DEV")
        }
    }
}
