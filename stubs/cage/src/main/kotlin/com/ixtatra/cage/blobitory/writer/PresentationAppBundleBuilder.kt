// Stand-in of the maker's cage library: com.ixtatra.cage.blobitory.writer.PresentationAppBundleBuilder
// (reads a presentation folder - AMD, pods, SMDs, PMDs, labels, scripts, cards - into a bundle).
package com.ixtatra.cage.blobitory.writer

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.dropshipcore.models.ApplicationModelFiles
import com.ixtatra.dropshipcore.models.PresentationFile
import com.ixtatra.dropshipcore.storage.blobitory.AppHubAppBundleBuilder
import java.io.File
import java.util.Locale
import java.util.Properties

open class PresentationAppBundleBuilder {
    /**
     * The bundle of a plain presentation folder (one holding `.amd`, `.smd` or `.pmd` files directly), with the
     * app renamed to [appId]; null for any other folder. [withResources] adds labels, scripts and cards.
     */
    fun build(dir: File, withResources: Boolean, appId: String): AppHubApplicationBundle? {
        if (dir.listFiles()?.none { it.isFile && it.extension in setOf("amd", "smd", "pmd") } != false) return null
        val builder = AppHubAppBundleBuilder().addApplicationModel(buildAmdAndPods(dir, appId))
        buildSmdList(dir)?.forEach { builder.addSiteModel(it) }
        buildPmds(dir).forEach { builder.addPage(it) }
        if (withResources) {
            (File(dir, "presentationLabels").takeIf { it.isDirectory } ?: File(dir, "translations")).listFiles { f -> f.extension == "properties" }
                ?.forEach { file ->
                    val labels = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
                    builder.addLabel(Locale.forLanguageTag(file.nameWithoutExtension), labels.stringPropertyNames().associateWith(labels::getProperty))
                }
            File(dir, "scripts").listFiles { f -> f.extension == "script" }?.forEach { builder.addModule(it.name, it.readText()) }
            File(dir, "cards").listFiles { f -> f.extension == "card" }?.forEach { builder.addCard(it.name, it.readText()) }
        }
        return builder.build()
    }

    /** The first `.amd` in [appDir] (renamed to the reference id when given) with the pods of `pods/`; null without an AMD. */
    fun buildAmdAndPods(appDir: File, appHubReferenceId: String?): ApplicationModelFiles? {
        val amdFile = files(appDir, "amd").firstOrNull() ?: return null
        val amd = if (appHubReferenceId == null) PresentationFile(amdFile.name, amdFile.readText())
        else PresentationFile("$appHubReferenceId.amd", withField(amdFile.readText(), "applicationId", appHubReferenceId))
        return ApplicationModelFiles(amd, (files(File(appDir, "pods"), "pod") + files(appDir, "pod")).map { PresentationFile(it.name, it.readText()) })
    }

    /** The `.smd` files of [appDir]; null when there is none. */
    fun buildSmdList(appDir: File): List<PresentationFile>? =
        files(appDir, "smd").map { PresentationFile(it.name, it.readText()) }.ifEmpty { null }

    fun buildPmds(appDir: File): List<PresentationFile> = files(appDir, "pmd").map { PresentationFile(it.name, it.readText()) }

    private fun files(dir: File, extension: String): List<File> =
        dir.listFiles { f -> f.isFile && f.extension == extension }?.sortedBy { it.name } ?: emptyList()

    private fun withField(json: String, field: String, value: String): String {
        val mapper = ObjectMapper()
        val node = mapper.readTree(json) as? ObjectNode ?: return json
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node.put(field, value))
    }
}
