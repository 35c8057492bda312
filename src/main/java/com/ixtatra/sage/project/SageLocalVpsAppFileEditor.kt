/*
 * Writes an application bundle's files into a local app directory, then has the IDE's virtual file
 * system reload the affected folders. The common bundle files are written first, then one
 * properties file per locale, then script and card files. Each of these kinds only gets a
 * subfolder when it has entries. After writing, the scripts, pods, translations and cards folders
 * are refreshed if they can be found, and the root is refreshed last, so the IDE sees the files
 * that were just written.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.fetch.LocalVpsAppFileEditor
import com.ixtatra.cage.actions.pods.PodAttacher
import com.ixtatra.cage.smd.SmdSplitHandler
import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.dropshipcore.models.ApplicationLabelCollection

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Properties

import javax.inject.Inject

import org.apache.commons.io.FileUtils

/**
 * Adds label, script and card writing and folder refreshing on top of the inherited common-file
 * writing.
 */
class SageLocalVpsAppFileEditor @Inject constructor(
    podAttacher: PodAttacher,
    smdSplitHandler: SmdSplitHandler,
    private val virtualFileLocator: SageVirtualFileLocator
) : LocalVpsAppFileEditor(podAttacher, smdSplitHandler) {

    /**
     * Resolves the project's base path in the VFS. With no project or base path, or no file
     * there, the files are still written but nothing is refreshed. A null app id refreshes the folders for an empty id.
     */
    fun writeAllVpsAppFiles(
        appHubAppBundle: AppHubApplicationBundle,
        vpsAppDir: File,
        newAppId: String? = null,
        project: Project? = null
    ) {
        // Files are written before the refresh below, so the refresh picks up the new content.
        createPresentationComponents(appHubAppBundle, vpsAppDir, newAppId)
        // The `return` in either argument leaves the whole method, but only after the files have
        // been written.
        refreshFolders(
            (LocalFileSystem.getInstance().findFileByPath(project?.basePath ?: return) ?: return),
            newAppId ?: ""
        )
    }

    /**
     * Variant for callers that already hold the root folder; a null root writes the files and
     * skips every refresh.
     */
    fun writeAllVpsAppFiles(
        appHubAppBundle: AppHubApplicationBundle,
        vpsAppDir: File,
        newAppId: String? = null,
        root: VirtualFile? = null
    ) {
        createPresentationComponents(appHubAppBundle, vpsAppDir, newAppId)
        if (root != null) {
            refreshFolders(root, newAppId ?: "")
        }
    }

    /**
     * Each refresh is synchronous and non-recursive, so only direct children are reloaded. A
     * folder the locator cannot find is skipped.
     */
    private fun refreshFolders(root: VirtualFile, appId: String) {
        virtualFileLocator.findScriptsFolder(root, appId)?.refresh(false, false)
        virtualFileLocator.findPodsFolder(root, appId)?.refresh(false, false)
        virtualFileLocator.findTranslationsFolder(root, appId)?.refresh(false, false)
        virtualFileLocator.findCardsFolder(root, appId)?.refresh(false, false)
        root.refresh(false, false)

    }

    /**
     * The order is common files, labels, scripts, cards; a failure in an earlier step stops the
     * later ones.
     */
    private fun createPresentationComponents(
        appHubAppBundle: AppHubApplicationBundle,
        vpsAppDir: File,
        newAppId: String? = null
    ) {
        writeCommonAppBundleFiles(appHubAppBundle, vpsAppDir, newAppId)

        val labelsCollection = appHubAppBundle.labelsCollection
        writeLabelCollection(labelsCollection, vpsAppDir)

        val scriptModules = appHubAppBundle.scriptModules
        writeScriptFiles(scriptModules, vpsAppDir)

        val cards = appHubAppBundle.cards
        writeCardFiles(cards, vpsAppDir)
    }

    /**
     * An empty map creates no scripts folder. Names that resolve outside the folder are skipped
     * silently, and existing files are overwritten as UTF-8.
     */
    private fun writeScriptFiles(scriptFiles: Map<String, String>, vpsAppDir: File) {
        if (scriptFiles.isNotEmpty()) {
            val scriptsFolder = virtualFileLocator.findOrCreateScriptsFolder(vpsAppDir)
            for ((filename, fileContents) in scriptFiles) {
                val scriptFile = resolveInFolder(scriptsFolder.path, filename) ?: continue
                FileUtils.writeStringToFile(scriptFile, fileContents, Charsets.UTF_8)
            }
        }
    }

    private fun writeCardFiles(cardFiles: Map<String, String>, vpsAppDir: File) {
        if (cardFiles.isNotEmpty()) {
            val cardsFolder = virtualFileLocator.findOrCreateCardsFolder(vpsAppDir)
            for ((filename, fileContents) in cardFiles) {
                val cardFile = resolveInFolder(cardsFolder.path, filename) ?: continue
                // Kotlin's writeText defaults to UTF-8, matching the script files.
                cardFile.writeText(fileContents)
            }
        }
    }

    /**
     * Both paths are canonicalised, which also resolves symlinks and "..", before the containment
     * check. For folder /a/scripts, "../x.js" becomes /a/x.js and is rejected. An empty name
     * equals the folder and is also rejected, while "sub/x.js" is accepted. Path.startsWith
     * compares whole name elements, so /a/scripts2 does not count as inside /a/scripts.
     */
    private fun resolveInFolder(folderPath: String, filename: String): File? {
        val folder = File(folderPath).canonicalFile
        val file = File(folder, filename).canonicalFile
        return if (file != folder && file.toPath().startsWith(folder.toPath())) file else null
    }

    private fun writeLabelCollection(labelCollection: ApplicationLabelCollection, vpsAppDir: File) {
        val labels = labelCollection.localeToLabelsMapping

        if (labels.isNotEmpty()) {
            val translationsFolder = virtualFileLocator.findOrCreateTranslationsFolder(vpsAppDir)

            for ((key, value) in labels) {
                val properties = Properties()

                for ((labelKey, labelValue) in value) {
                    properties.setProperty(labelKey, labelValue)
                }

                // The file is named after the locale's BCP 47 tag, so a locale for English in the
                // US gives en-US.properties.
                val fileName = key.toLanguageTag()
                val labelsFile = File(translationsFolder.path, "$fileName.properties")
                // FileOutputStream truncates any existing file, and the writer fixes the encoding
                // to UTF-8.
                val outputStream = OutputStreamWriter(FileOutputStream(labelsFile), Charsets.UTF_8)
                // With a null comment, store writes only its date line before the entries; use
                // closes the writer even if store throws.
                outputStream.use { properties.store(it, null) }
            }
        }
    }
}
