package com.ixtatra.sage.request

import com.google.inject.Inject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.writer.ApplicationPusher
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.project.SageApplicationFileOrganizer

/**
 * Uploads a local app folder to App Hub: the app record, then its presentation bundle, model and
 * orchestrations; the manifest ends up holding the app as App Hub returns it.
 */
class AppHubPusher @Inject constructor(
    private val orchestrator: AppHubApplicationOrchestrator,
    private val appManifestFileManager: AppManifestFileManager,
    private val appHubFetcher: AppHubFetcher,
    private val fileOrganizer: SageApplicationFileOrganizer
) : ApplicationPusher {

    /**
     * An app not uploaded before whose reference id App Hub already has is renamed first; the
     * upload stops when the rename is cancelled.
     */
    override fun pushApp(project: Project, appDir: VirtualFile): Boolean {
        val manifestApp = appManifestFileManager.readAppFromManifest(appDir)
        if (manifestApp?.id == null) {
            val shortId = SessionProfileManager.getSession().organization.shortId
            val referenceId = manifestApp?.referenceId ?: appDir.name
            val remoteReferenceId = if (referenceId.endsWith("_$shortId")) referenceId else "${referenceId}_$shortId"
            if (appHubFetcher.doesReferenceIdExist(remoteReferenceId)) {
                fileOrganizer.renameAppHubDir(project, appDir) ?: return false
            }
        }
        val app = orchestrator.orchestrateAppHubApp(appDir, project)
        orchestrator.orchestrateAppHubArtifact(project, appDir, app)
        return true
    }
}
