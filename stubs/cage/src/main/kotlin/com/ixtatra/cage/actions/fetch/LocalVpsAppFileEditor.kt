// Stand-in of the maker's cage library: com.ixtatra.cage.actions.fetch.LocalVpsAppFileEditor
// (writes a presentation bundle into an app's presentation ("VPS") folder).
package com.ixtatra.cage.actions.fetch

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.vfs.LocalFileSystem
import com.ixtatra.cage.actions.pods.PodAttacher
import com.ixtatra.cage.smd.SmdSplitHandler
import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.dropshipcore.models.ApplicationBundle
import java.io.File
import java.util.Properties
import javax.inject.Inject

open class LocalVpsAppFileEditor @Inject constructor(
    private val podAttacher: PodAttacher,
    private val smdSplitHandler: SmdSplitHandler
) {
    fun writeAllVpsAppFiles(bundle: ApplicationBundle, vpsAppDir: File, appId: String) {
        writeCommonAppBundleFiles(bundle, vpsAppDir, appId)
        if (bundle is AppHubApplicationBundle) writeResourceFiles(bundle, vpsAppDir)
        LocalFileSystem.getInstance().findFileByIoFile(vpsAppDir)?.refresh(false, true)
    }

    /** Writes the AMD (as `<newAppId>.amd` when given), pods, SMDs and PMDs. */
    fun writeCommonAppBundleFiles(bundle: ApplicationBundle, vpsAppDir: File, newAppId: String?) {
        vpsAppDir.mkdirs()
        bundle.applicationModel?.let { model ->
            val amd = model.amd
            if (newAppId == null) File(vpsAppDir, File(amd.fileName).name).writeText(amd.text)
            else File(vpsAppDir, "$newAppId.amd").writeText(renameApplication(amd.text, newAppId))
            podAttacher.attachPods(model.pods, vpsAppDir)
        }
        smdSplitHandler.writeSiteModels(bundle.siteModels, vpsAppDir, newAppId)
        bundle.pages.forEach { File(vpsAppDir, File(it.fileName).name).writeText(it.text) }
    }

    private fun renameApplication(amd: String, appId: String): String {
        val mapper = ObjectMapper()
        val node = runCatching { mapper.readTree(amd) as? ObjectNode }.getOrNull() ?: return amd
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node.put("applicationId", appId))
    }

    private fun writeResourceFiles(bundle: AppHubApplicationBundle, vpsAppDir: File) {
        bundle.labelsCollection.localeToLabelsMapping.forEach { (locale, labels) ->
            val file = File(vpsAppDir, "presentationLabels/${locale.toLanguageTag()}.properties").apply { parentFile.mkdirs() }
            file.writer(Charsets.UTF_8).use { Properties().apply { putAll(labels) }.store(it, null) }
        }
        bundle.scriptModules.forEach { (name, text) -> File(vpsAppDir, "scripts/${File(name).name}").apply { parentFile.mkdirs() }.writeText(text) }
        bundle.cards.forEach { (name, text) -> File(vpsAppDir, "cards/${File(name).name}").apply { parentFile.mkdirs() }.writeText(text) }
    }
}
