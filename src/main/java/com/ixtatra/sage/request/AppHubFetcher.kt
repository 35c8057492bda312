package com.ixtatra.sage.request

import com.google.inject.Inject
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.ixtatra.cage.actions.fetch.ApplicationFetcher
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.sage.attributes.AttributesIO
import com.ixtatra.sage.model.ModelBundleIO
import com.ixtatra.sage.orchestrate.OrchestrationIO
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.project.SageLocalVpsAppFileEditor
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.wcptools.components.io.AppHubResourceType
import java.io.File

/**
 * Lists the company's App Hub apps and downloads them: the presentation bundle, the model
 * artifact of the latest version, and the orchestration and attribute sources.
 */
class AppHubFetcher @Inject constructor(
    private val virtualFileLocator: SageVirtualFileLocator,
    private val appFileEditor: SageLocalVpsAppFileEditor,
    private val appManifestFileManager: AppManifestFileManager
) : ApplicationFetcher {
    private val objectMapper = ObjectMapperProvider.get()

    /**
     * Reference ids as App Hub knows them, that is with the company suffix.
     */
    override fun fetchOrderedApplicationIds(): List<String> = fetchOrderedApplicationEntries().map { it.referenceId }

    fun fetchOrderedApplicationEntries(): List<AppHubApp> =
        WcpCoreServiceProvider.getApplicationService().getApplications()
            .map { AppHubApp.fromApplication(it) }
            .sortedBy { it.referenceId }

    fun doesReferenceIdExist(refIdWithOrgSuffix: String): Boolean =
        fetchOrderedApplicationIds().contains(refIdWithOrgSuffix)

    /**
     * Each app goes to apps/<referenceId> with a manifest of the app as App Hub returns it.
     */
    override fun fetchApplications(appIds: List<String>, project: Project) {
        val remoteApps = fetchOrderedApplicationEntries()
        appIds.forEach { appId ->
            val app = findRemoteApp(remoteApps, appId)
            writeApp(app, app.referenceId, project, null)
            appManifestFileManager.writeAppManifest(virtualFileLocator.findOrCreateAppFolder(project, app.referenceId).path, app)
            refresh(project, app.referenceId)
        }
    }

    /**
     * Writes the App Hub app existingAppId into apps/<newAppId>, renamed to newAppId. A manifest
     * already in that folder is kept; otherwise one for a new, not yet uploaded app is written.
     */
    fun fetchApplicationAndWriteWithNewName(project: Project, existingAppId: String, newAppId: String) {
        val app = findRemoteApp(fetchOrderedApplicationEntries(), existingAppId)
        writeApp(app, newAppId, project, null)
        val appFolder = virtualFileLocator.findOrCreateAppFolder(project, newAppId)
        if (!File(appFolder, APP_MANIFEST).exists()) {
            appManifestFileManager.writeAppManifest(appFolder.path, AppHubApp(null, newAppId, app.name, app.description, null, app.organizationId))
        }
        refresh(project, newAppId)
    }

    /**
     * Downloads the apps for comparison into folder (the project's .remote folder), emptied first:
     * presentation, model, orchestration and attribute files at its root, pods under pods. Runs
     * under a modal progress bar and returns once the files are written; a failure is rethrown.
     */
    fun fetchAppHubApplicationsWithProgressBar(apps: List<AppHubApp>, project: Project, folder: File) {
        var failure: Exception? = null
        ProgressManager.getInstance().run(object : Task.Modal(project, "Downloading from App Hub", false) {
            override fun run(indicator: ProgressIndicator) {
                try {
                    folder.mkdirs()
                    folder.listFiles()?.forEach { it.deleteRecursively() }
                    val remoteApps = fetchOrderedApplicationEntries()
                    apps.forEachIndexed { index, app ->
                        indicator.setText("Downloading ${app.referenceId}")
                        indicator.setFraction(index.toDouble() / apps.size)
                        writeApp(findRemoteApp(remoteApps, app.id ?: app.referenceId), null, project, folder)
                    }
                    indicator.setFraction(1.0)
                } catch (e: Exception) {
                    failure = e
                }
            }
        })
        failure?.let { throw it }
    }

    private fun findRemoteApp(remoteApps: List<AppHubApp>, appId: String): AppHubApp =
        remoteApps.firstOrNull { it.referenceId == appId || it.id == appId }
            ?: throw IllegalStateException("App $appId was not found in App Hub.")

    /**
     * Writes the app's files under the name targetId (null keeps App Hub's names), into the app
     * folders of targetId or, when flatFolder is given, all into that folder. The presentation
     * bundle is renamed to targetId on the way.
     */
    private fun writeApp(app: AppHubApp, targetId: String?, project: Project, flatFolder: File?) {
        val appId = app.id ?: throw IllegalStateException("App ${app.referenceId} has no App Hub id.")
        val folderId = targetId ?: app.referenceId
        val service = WcpCoreServiceProvider.getApplicationService()
        val componentService = WcpCoreServiceProvider.getComponentService()

        service.downloadBundle(appId)?.let { bytes ->
            val presentationFolder = flatFolder ?: virtualFileLocator.findOrCreatePresentationFolder(project, folderId)
            appFileEditor.writeAllVpsAppFiles(AppHubApplicationBundle.fromZipBytes(bytes), presentationFolder, targetId, project = project)
        }

        service.getVersions(appId).lastOrNull()?.let { version ->
            componentService.getArtifact(version.id, AppHubResourceType.ApplicationBusinessObject)?.let {
                ModelBundleIO.writeBundleBinaryToFiles(it, flatFolder ?: virtualFileLocator.findOrCreateModelFolder(project, folderId))
            }
        }

        componentService.getSources(appId).data.forEach { source ->
            val sourceId = source.id ?: return@forEach
            when (source.type) {
                AppHubResourceType.Workflow.type -> OrchestrationIO.writeOrchestration(
                    flatFolder ?: virtualFileLocator.findOrCreateOrchestrationFolder(project, folderId),
                    source,
                    componentService.getSourceText(appId, sourceId)
                )
                AppHubResourceType.Attributes.type -> writeAttributes(
                    componentService.getSourceText(appId, sourceId),
                    flatFolder ?: virtualFileLocator.findOrCreateAttributesFolder(project, folderId)
                )
            }
        }
    }

    /**
     * An attribute source is either an array of attribute sources or a single store or array of
     * attributes; default.attributes gets the bare attributes array either way.
     */
    private fun writeAttributes(sourceText: String, attributesFolder: File) {
        val node = objectMapper.readTree(sourceText)
        if (node.isArray && node.path(0).has("attributes")) {
            AttributesIO.writeAttributeSource(sourceText, attributesFolder)
        } else {
            AttributesIO.copyAttributeSourceForApp(sourceText, attributesFolder)
        }
    }

    private fun refresh(project: Project, appId: String) {
        LocalFileSystem.getInstance().refreshIoFiles(listOf(virtualFileLocator.findOrCreateAppFolder(project, appId)), false, true) {}
    }

    companion object {
        private const val APP_MANIFEST = "appManifest.json"
    }
}
