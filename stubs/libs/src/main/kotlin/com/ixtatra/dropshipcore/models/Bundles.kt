// Stand-in of the maker's dropshipcore library: presentation app bundles (legacy Blobitory and App Hub) and their zip form.
package com.ixtatra.dropshipcore.models

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.StringReader
import java.io.StringWriter
import java.util.Locale
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

data class PresentationFile(val fileName: String, val text: String)

data class ApplicationModelFiles(val amd: PresentationFile, val pods: List<PresentationFile> = emptyList())

data class ApplicationLabelCollection(val localeToLabelsMapping: Map<Locale, Map<String, String>> = emptyMap())

abstract class ApplicationBundle(
    val applicationModel: ApplicationModelFiles?,
    val siteModels: List<PresentationFile>,
    val pages: List<PresentationFile>
)

class BlobitoryApplicationBundle(
    applicationModel: ApplicationModelFiles?,
    siteModels: List<PresentationFile>,
    pages: List<PresentationFile>
) : ApplicationBundle(applicationModel, siteModels, pages)

class AppHubApplicationBundle(
    applicationModel: ApplicationModelFiles?,
    siteModels: List<PresentationFile>,
    pages: List<PresentationFile>,
    val labelsCollection: ApplicationLabelCollection = ApplicationLabelCollection(),
    val scriptModules: Map<String, String> = emptyMap(),
    val cards: Map<String, String> = emptyMap()
) : ApplicationBundle(applicationModel, siteModels, pages) {

    fun toZipBytes(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            applicationModel?.let { model ->
                put(model.amd.fileName, model.amd.text)
                model.pods.forEach { put("pods/${it.fileName}", it.text) }
            }
            (siteModels + pages).forEach { put(it.fileName, it.text) }
            labelsCollection.localeToLabelsMapping.forEach { (locale, labels) ->
                val writer = StringWriter()
                Properties().apply { putAll(labels) }.store(writer, null)
                put("translations/${locale.toLanguageTag()}.properties", writer.toString())
            }
            scriptModules.forEach { (name, text) -> put("scripts/$name", text) }
            cards.forEach { (name, text) -> put("cards/$name", text) }
        }
        return out.toByteArray()
    }

    companion object {
        @JvmStatic
        fun fromZipBytes(bytes: ByteArray): AppHubApplicationBundle {
            var amd: PresentationFile? = null
            val pods = mutableListOf<PresentationFile>()
            val smds = mutableListOf<PresentationFile>()
            val pmds = mutableListOf<PresentationFile>()
            val labels = LinkedHashMap<Locale, Map<String, String>>()
            val scripts = LinkedHashMap<String, String>()
            val cards = LinkedHashMap<String, String>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                    val text = zip.readBytes().toString(Charsets.UTF_8)
                    val folder = entry.name.substringBeforeLast('/', "")
                    val file = PresentationFile(entry.name.substringAfterLast('/'), text)
                    when {
                        folder == "pods" -> pods += file
                        folder == "scripts" -> scripts[file.fileName] = text
                        folder == "cards" -> cards[file.fileName] = text
                        folder == "translations" -> labels[Locale.forLanguageTag(file.fileName.substringBeforeLast('.'))] =
                            Properties().apply { load(StringReader(text)) }.let { p -> p.stringPropertyNames().associateWith(p::getProperty) }
                        file.fileName.endsWith(".amd") -> amd = file
                        file.fileName.endsWith(".smd") -> smds += file
                        file.fileName.endsWith(".pmd") -> pmds += file
                        file.fileName.endsWith(".pod") -> pods += file
                    }
                }
            }
            return AppHubApplicationBundle(amd?.let { ApplicationModelFiles(it, pods) }, smds, pmds,
                ApplicationLabelCollection(labels), scripts, cards)
        }
    }
}
