package com.ixtatra.sage.request

import com.google.inject.Inject
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.app.SagePresentationAppBundleBuilder
import com.ixtatra.sage.model.ModelArtifactWriter
import com.ixtatra.sage.orchestrate.OrchestrationArtifactWriter
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.project.SageApplicationFileOrganizer
import com.ixtatra.wcptools.auth.io.TenantConfig
import com.ixtatra.wcptools.core.Application
import com.ixtatra.wcptools.core.Build
import com.ixtatra.wcptools.core.io.AppHubBuildState
import com.ixtatra.wcptools.core.io.AppHubDeployResponse
import com.ixtatra.wcptools.core.io.AppHubVersionState
import java.io.File
import java.util.concurrent.TimeoutException

/**
 * Brings a local app folder into App Hub (record, presentation bundle, model and orchestration
 * artifacts), then builds and deploys it. Apps are named by reference id or App Hub id.
 */
class AppHubApplicationOrchestrator @Inject constructor(
    private val appManifestFileManager: AppManifestFileManager,
    private val fileOrganizer: SageApplicationFileOrganizer
) {
    private val modelArtifactWriter = ModelArtifactWriter()
    private val orchestrationArtifactWriter = OrchestrationArtifactWriter()

    /**
     * The build id of the last successful build per app, deployed by deployApp.
     */
    private val lastBuildIds = mutableMapOf<String, String>()

    /**
     * Creates the app when its manifest has no App Hub id, otherwise updates its name and
     * description. The manifest is rewritten with the app App Hub returns, and the local app takes
     * App Hub's reference id (folder, AMD and SMD) when that differs.
     */
    fun orchestrateAppHubApp(appDir: VirtualFile, project: Project): AppHubApp {
        val localApp = appManifestFileManager.readAppFromManifest(appDir)
            ?: AppHubApp(null, appDir.name, appDir.name, null, null, null)
        val name = localApp.name?.ifBlank { null } ?: localApp.referenceId
        val service = WcpCoreServiceProvider.getApplicationService()
        val application = if (localApp.id != null) {
            service.updateApplication(localApp.id, name, localApp.description)
        } else {
            service.createApplication(localApp.referenceId, name, localApp.description)
        }
        val app = AppHubApp.fromApplication(application, localApp.artifactId)
        if (app.referenceId != appDir.name) runWriteAction { fileOrganizer.renameFilesWithRefId(appDir, appDir.name, app.referenceId) }
        return writeManifest(appDir, app)
    }

    /**
     * Uploads the presentation bundle, then the model and orchestration artifacts to the latest
     * development version (kept as artifactId), and rewrites the manifest.
     */
    fun orchestrateAppHubArtifact(project: Project, appDir: VirtualFile, app: AppHubApp): AppHubApp {
        val appId = app.id ?: throw IllegalStateException("App ${app.referenceId} is not in App Hub yet. Upload it and try again.")
        val service = WcpCoreServiceProvider.getApplicationService()
        var updatedApp = app
        bundleBytes(File(appDir.path, "presentation"), app.referenceId)?.let {
            updatedApp = AppHubApp.fromApplication(service.uploadBundle(appId, it))
        }
        // Read after the bundle upload, which opens a new development version when the latest one
        // was promoted.
        val latestDevVersion = service.getVersions(appId).lastOrNull { it.promotionState == AppHubVersionState.DEVELOPMENT }
        updatedApp = updatedApp.copy(artifactId = latestDevVersion?.id)
        updatedApp = modelArtifactWriter.writeModelArtifact(project, appDir, updatedApp, latestDevVersion)
        val sources = WcpCoreServiceProvider.getComponentService().getSources(appId)
        updatedApp = orchestrationArtifactWriter.writeOrchestrations(project, appDir, updatedApp, sources)
        return writeManifest(appDir, updatedApp)
    }

    /**
     * Starts a build and waits for it through the SDK. A failed build is handed to onFailure; one
     * still processing when the SDK stops waiting raises a TimeoutException.
     */
    fun buildAppVersion(project: Project, appId: String, onFailure: (Build) -> Unit): Build {
        val build = WcpCoreServiceProvider.getApplicationService().buildVersion(appHubId(appId))
        when (build.status) {
            AppHubBuildState.SUCCEEDED -> lastBuildIds[appId] = build.id
            AppHubBuildState.FAILED -> onFailure(build)
            AppHubBuildState.PROCESSING -> throw TimeoutException("Build ${build.id} of $appId did not finish in time.")
        }
        return build
    }

    /**
     * Deploys the app's last successful build (or App Hub's latest when none is known) with the
     * tenant access token.
     */
    fun deployApp(project: Project, appId: String, tenant: TenantConfig): AppHubDeployResponse =
        WcpCoreServiceProvider.getApplicationService()
            .deploy(appHubId(appId), lastBuildIds[appId], tenant, AccessTokenManager.getTenantAccessToken())

    private fun appHubId(appId: String): String {
        val application: Application? = WcpCoreServiceProvider.getApplicationService().getApplications()
            .firstOrNull { it.referenceId == appId || it.id == appId }
        return application?.id ?: throw IllegalStateException("App $appId was not found in App Hub. Upload it and try again.")
    }

    private fun writeManifest(appDir: VirtualFile, app: AppHubApp): AppHubApp {
        appManifestFileManager.writeAppManifest(appDir.path, app)
        appDir.refresh(false, false)
        return app
    }

    /**
     * The zip form of the presentation bundle; null when the folder holds no presentation files.
     */
    private fun bundleBytes(presentationDir: File, referenceId: String): ByteArray? =
        if (presentationDir.isDirectory) SagePresentationAppBundleBuilder().buildAppHubBundle(presentationDir, referenceId)?.toZipBytes() else null
}
