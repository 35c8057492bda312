/*
 * Keeps an app's business object artifact in step with the model folder of a local app directory.
 * If the folder holds model files, they are zipped into one bundle and uploaded through the
 * requester service, and the app it returns is passed on. With no folder or no matching files, a
 * latest version in development state has its artifact deleted; otherwise the app is returned
 * unchanged.
 */
package com.ixtatra.sage.model

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.sage.request.AppHubApp
import com.ixtatra.sage.request.AppHubRequester
import com.ixtatra.wcptools.components.io.AppHubResourceType
import com.ixtatra.wcptools.core.Version
import com.ixtatra.wcptools.core.io.AppHubVersionState
import java.io.File

class ModelArtifactWriter {

    fun writeModelArtifact(project: Project,
                           appDir: VirtualFile,
                           app: AppHubApp,
                           latestDevVersion: Version?
    ): AppHubApp {
        val appHubRequester = ServiceManager.getService(AppHubRequester::class.java)
        val modelDir = File(appDir.path, "model")

        // Upload model artifact if model exists
        return if (modelDir.exists()) {
            val modelFiles = getModelFiles(modelDir)
            if (modelFiles.isEmpty()) {
                // remove an old artifact if exists, otherwise leave as is
                if (latestDevVersion != null && latestDevVersion.promotionState == AppHubVersionState.DEVELOPMENT) {
                    appHubRequester.deleteArtifact(latestDevVersion.id, AppHubResourceType.ApplicationBusinessObject, project = project)
                    // The returned copy records the id of the version whose artifact was deleted
                    // as its artifact id.
                    app.copy(artifactId = latestDevVersion.id)
                } else {
                    // There is no development version to clean up, so no request is sent.
                    app
                }

            } else {
                val bundle = ModelBundleIO.createBundle(modelFiles)
                // The whole bundle is uploaded in one call, and the app returned by this call
                // becomes the method's result.
                appHubRequester.writeArtifactBytes(project, bundle, app, AppHubResourceType.ApplicationBusinessObject)
            }

        } else {
            // remove an old artifact if exists, otherwise leave as is
            if (latestDevVersion != null && latestDevVersion.promotionState == AppHubVersionState.DEVELOPMENT) {
                appHubRequester.deleteArtifact(latestDevVersion.id, AppHubResourceType.ApplicationBusinessObject, project = project)
                app.copy(artifactId = latestDevVersion.id)
            } else {
                app
            }
        }
    }

    // Gets the files in the model directory whose extension is one of the model file types
    fun getModelFiles(modelDirectory: File): List<File> = modelDirectory.listFiles().filter {
        // Extensions must match exactly, case included; any other file in the folder is left out
        // of the bundle.
        it.extension == "businessobject" ||
        it.extension == "securitydomain" ||
        it.extension == "businessprocess" ||
        it.extension == "attachment" ||
        it.extension == "task" ||
        it.extension == "report"
    }
}
