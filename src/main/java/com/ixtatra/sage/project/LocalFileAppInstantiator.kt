/*
 * Turns a local folder or zip archive into app files inside a project root. `instantiate` extracts
 * a zip into a staging directory under the root, picks the real app folder inside it, hands that
 * folder to `createAppFromFolder`, and deletes the staging directory afterwards.
 * `createAppFromFolder` first tries the legacy bundle builder. If that builder returns null, it
 * copies the presentation, model, orchestration and attributes subfolders into matching project
 * folders, which `virtualFileLocator` finds or creates. Unusable input is reported by throwing an
 * exception with one shared user-facing message.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.fetch.LocalVpsAppFileEditor
import com.ixtatra.cage.blobitory.writer.PresentationAppBundleBuilder
import com.ixtatra.sage.app.SagePresentationAppBundleBuilder
import com.ixtatra.sage.attributes.AttributesIO
import com.ixtatra.sage.io.ZipMarshaller
import com.ixtatra.sage.model.ModelBundleIO
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.orchestrate.OrchestrationIO
import java.io.File

class LocalFileAppInstantiator {
    private val LOGGER: Logger = Logger.getInstance(LocalFileAppInstantiator::class.java)

    private val virtualFileLocator = SageVirtualFileLocator()

    private val legacyAppBundleBuilder = PresentationAppBundleBuilder()
    /**
     * Both file editors are fetched from `SageInjector` once, when the instantiator is
     * constructed.
     */
    private val legacyVpsAppFileEditor = SageInjector.getInstance(LocalVpsAppFileEditor::class.java)

    private val appHubAppBundleBuilder = SagePresentationAppBundleBuilder()
    private val appHubAppFileEditor = SageInjector.getInstance(SageLocalVpsAppFileEditor::class.java)

    /**
     * Any `existingApp` that is not a directory is treated as a zip archive.
     */
    fun instantiate(appId: String, existingApp: VirtualFile, root: VirtualFile) {
        val existingAppFile = File(existingApp.path)
        if (existingAppFile.isDirectory) createAppFromFolder(existingAppFile, appId, root)
        else {
            val zipStagingDir = unzipAppFile(root, existingAppFile)
            try {
                // Entries whose names start with '.' or '_' are ignored, so names such as
                // `__MACOSX` or `.DS_Store` don't count as app content.
                val zipRootContents = zipStagingDir.listFiles().filter { it.name.firstOrNull() != '.' && it.name.firstOrNull() != '_' }
                if (zipRootContents.isEmpty()) throw Exception("Couldn't create an app from the provided file. Ensure the contents are correct before trying again.")
                val firstZipEntry = zipRootContents.first() ?: throw Error("Internal error")
                // If the zip's only visible entry is one folder, for example `myapp/` holding
                // `presentation/` and `model/`, that folder becomes the root. If `presentation/`
                // and `model/` sit at the top level, the staging directory itself is used.
                val appStagingRoot = if (zipRootContents.size == 1 && firstZipEntry.isDirectory) firstZipEntry else zipStagingDir
                createAppFromFolder(appStagingRoot, appId, root)
            } finally {
                zipStagingDir.deleteRecursively()
            }
        }
    }

    /**
     * Reads the whole archive into memory and extracts it into a new temp directory. On any
     * failure it deletes that directory, logs the cause and throws the generic message, so the
     * caller never receives a half-extracted folder.
     */
    private fun unzipAppFile(root: VirtualFile, existingAppFile: File): File {
        val tempDir = createTempDir("wcp-app-staging", directory = File(root.path))
        try {
            val bytes = existingAppFile.readBytes()
            ZipMarshaller.writeBinaryToFiles(bytes, tempDir)
        } catch (ex: Exception) {
            tempDir.deleteRecursively()
            LOGGER.error(ex)
            throw Exception("Couldn't create an app from the provided file. Ensure the contents are correct before trying again.")
        }
        return tempDir
    }

    /**
     * The legacy format wins whenever the legacy builder accepts the folder. Only otherwise are
     * the four known subfolders copied one by one. Each subfolder is optional, but at least one
     * must be present.
     */
    private fun createAppFromFolder(
            existingAppDir: File,
            appId: String,
            root: VirtualFile
    ) {
        // `File.listFiles` returns null when the path is not a readable directory.
        val existingAppContents = existingAppDir.listFiles() ?: throw Exception("Internal error")
        if (existingAppContents.isEmpty()) throw Exception("Couldn't create an app from the provided file. Ensure the contents are correct before trying again.")

        // A non-null bundle means the folder is in the legacy format, so the App Hub branch below
        // is skipped entirely.
        val legacyAppBundle = legacyAppBundleBuilder.build(existingAppDir, true, appId)
        if (legacyAppBundle != null) {
            val projectPresentationDir = virtualFileLocator.findOrCreatePresentationFolder(
                root,
                appId
            )
            legacyVpsAppFileEditor.writeAllVpsAppFiles(legacyAppBundle, projectPresentationDir, appId)
        } else {
            if (hasAppHubAppContents(existingAppContents)) {
                val appHubPresentationFolder = getPresentationFolder(existingAppContents)
                // A missing `presentation` folder only skips this part; model, orchestration and
                // attributes are still processed.
                if (appHubPresentationFolder != null) {
                    val appHubBundle = appHubAppBundleBuilder.buildAppHubBundle(
                        appDir = appHubPresentationFolder,
                        appHubReferenceId = appId
                    )
                    // The presentation folder is found or created before the bundle null check, so
                    // it exists even when `buildAppHubBundle` returns null.
                    val projectPresentationDir = virtualFileLocator.findOrCreatePresentationFolder(
                        root,
                        appId
                    )
                    if (appHubBundle != null) {
                        appHubAppFileEditor.writeAllVpsAppFiles(
                            appHubBundle,
                            projectPresentationDir,
                            appId,
                            root
                        )
                    }
                }

                // The project model folder is created even when the source has no `model` folder.
                val projectModelDir = virtualFileLocator.findOrCreateModelFolder(
                    root,
                    appId
                )
                val modelFolder = existingAppContents.firstOrNull { it.name == "model" }
                if (modelFolder != null) {
                    val modelContents = modelFolder.listFiles() ?: throw Exception("Internal error")
                    // Model files are first packed into one bundle in memory and then unpacked
                    // into the project model folder.
                    val modelBytes = ModelBundleIO.createBundle(modelContents.toList())
                    ModelBundleIO.writeBundleBinaryToFiles(modelBytes, projectModelDir)

                    // Files written through `java.io` are invisible to the IDE until the
                    // `VirtualFile` is refreshed. `refresh(false, false)` runs synchronously and
                    // non-recursively.
                    val modelFile = virtualFileLocator.findModelFolder(root, appId)
                    modelFile?.refresh(false, false)
                }

                val orchFolder = existingAppContents.firstOrNull { it.name == "orchestration" }
                val projectOrchDir = virtualFileLocator.findOrCreateOrchestrationFolder(root, appId)
                if (orchFolder != null) {
                    val orchContents = orchFolder.listFiles() ?: throw Exception("Internal error")
                    // Each top-level entry of the source orchestration folder is copied on its
                    // own.
                    orchContents.forEach { OrchestrationIO.copyOrchestration(projectOrchDir, it) }
                }

                val attributesFolder = existingAppContents.firstOrNull { it.name == "attributes"}
                val projectAttrFolder = virtualFileLocator.findOrCreateAttributesFolder(root, appId)
                if (attributesFolder != null) {
                    val attributesContents = attributesFolder.listFiles() ?: throw Exception("Internal error")
                    // Each attribute file is passed to `copyAttributeSourceForApp` as its text
                    // content, not as a file.
                    attributesContents.forEach { AttributesIO.copyAttributeSourceForApp(it.readText(), projectAttrFolder)}
                }
            } else {
                throw Exception("Couldn't create an app from the provided file. Ensure the contents are correct before trying again.")
            }
        }
    }

    /**
     * Returns the first entry named exactly "presentation", or null when there is none or the
     * array is null.
     */
    private fun getPresentationFolder(existingAppFiles: Array<File>?): File? {
        return existingAppFiles?.find { it.name == "presentation" }
    }

    /**
     * Name matching is exact and case-sensitive; a null array yields false.
     */
    private fun hasAppHubAppContents(existingAppFiles: Array<File>?): Boolean {
        return existingAppFiles?.any { it.name == "presentation" || it.name == "model" ||
                it.name == "orchestration" || it.name == "attributes" }  ?: false
    }
}
