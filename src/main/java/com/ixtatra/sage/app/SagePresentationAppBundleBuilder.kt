/*
 * Gathers an app folder's models, pages, labels, scripts and cards into one App Hub bundle.
 * buildAppHubBundle takes the app model, site models and pages from the inherited build helpers.
 * It then uses SageVirtualFileLocator to find the translations, script and cards folders. It reads
 * their files as UTF-8 into the same AppHubAppBundleBuilder and calls build last.
 */
package com.ixtatra.sage.app

import com.ixtatra.cage.blobitory.writer.PresentationAppBundleBuilder
import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.dropshipcore.storage.blobitory.AppHubAppBundleBuilder
import com.ixtatra.sage.project.SageVirtualFileLocator

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

import org.apache.commons.io.FileUtils

class SagePresentationAppBundleBuilder: PresentationAppBundleBuilder() {

    private val virtualFileLocator: SageVirtualFileLocator = SageVirtualFileLocator()
    fun buildAppHubBundle(appDir: File, appHubReferenceId: String?): AppHubApplicationBundle? {
        val appModel = this.buildAmdAndPods(appDir, appHubReferenceId)
        val siteModelList = this.buildSmdList(appDir)
        val pmdList = this.buildPmds(appDir)
        // Returns null only when appModel and siteModelList are both null and pmdList is empty;
        // any one of the three is enough to build a bundle.
        if (appModel == null && siteModelList == null && pmdList.isEmpty()) {
            return null
        } else {
            val bundleBuilder = AppHubAppBundleBuilder()
            bundleBuilder.addApplicationModel(appModel)
            siteModelList?.forEach { bundleBuilder.addSiteModel(it) }
            pmdList.forEach {
                bundleBuilder.addPage(it)
            }

            val translationsFolder = virtualFileLocator.findTranslationsFolder(appDir)
            // Entries are loaded as properties files with no extension filter, and the locale
            // comes from the name without its extension, so fr-CA.properties becomes labels for
            // fr-CA. A missing folder is skipped.
            translationsFolder?.listFiles()?.forEach {
                val bufferedReader = BufferedReader(
                    InputStreamReader(FileInputStream(it), Charsets.UTF_8),
                )
                val propertiesLabels = Properties()
                bufferedReader.use { reader -> propertiesLabels.load(reader) }
                val labelsMap: MutableMap<String, String> = HashMap()
                propertiesLabels.stringPropertyNames().forEach {
                    labelsMap[it] = propertiesLabels.getProperty(it)
                }

                bundleBuilder.addLabel(Locale.forLanguageTag(it.nameWithoutExtension), labelsMap)
            }

            val scriptFolder = virtualFileLocator.findScriptFolder(appDir)
            // Modules are keyed by the full file name, so main.script is added as main.script, not
            // main; cards below follow the same rule.
            scriptFolder?.listFiles()?.asIterable()?.filter {
                it.extension == "script"
            }?.forEach {
                bundleBuilder.addModule(it.name, FileUtils.readFileToString(it, Charsets.UTF_8))
            }

            val cardsFolder = virtualFileLocator.findCardsFolder(appDir)
            cardsFolder?.listFiles()?.asIterable()?.filter {
                it.extension == "card"
            }?.forEach {
                bundleBuilder.addCard(it.name, FileUtils.readFileToString(it, Charsets.UTF_8))
            }

            return bundleBuilder.build()
        }
    }
}
