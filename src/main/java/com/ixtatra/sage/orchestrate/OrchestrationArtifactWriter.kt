/*
 * Uploads the .orchestration files in an app's orchestration folder that none of the app's
 * Workflow sources already name, writing each one through AppHubRequester as a Workflow artifact.
 * It returns the app as the last write reports it.
 */
package com.ixtatra.sage.orchestrate

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.sage.request.AppHubApp
import com.ixtatra.sage.request.AppHubRequester
import com.ixtatra.wcptools.components.SourceCollection
import com.ixtatra.wcptools.components.io.AppHubResourceType
import java.io.File

class OrchestrationArtifactWriter {
    fun writeOrchestrations(project: Project, appDir: VirtualFile, app: AppHubApp, appSources: SourceCollection): AppHubApp {
        val appHubRequester = ServiceManager.getService(AppHubRequester::class.java)
        val orchestrationsDir = File(appDir.path, "orchestration")
        // A file counts as new only when no Workflow source has its name without the extension.
        // For example, billing.orchestration is skipped if a Workflow source named billing exists.
        val orchSources = appSources.data.filter {
            it.type == AppHubResourceType.Workflow.type
        }
        var updatedApp = app
        if (orchestrationsDir.exists()) {
            // Read the contents of the orchestrations folder
            val orchFiles = getOrchestrationFiles(orchestrationsDir)

            // Get all of the .orchestration files not included in the app's sources
            val newOrchs = orchFiles.filter { file ->
                return@filter orchSources.none { it.name == file.nameWithoutExtension }
            }

            // Update the app if there are orchestrations to add
            if (newOrchs.isNotEmpty()) {
                // Every write is passed the original app, and only the app returned by the final
                // write is kept. With no folder or no new files, the input app is returned
                // unchanged.
                updatedApp = newOrchs.map { file ->
                    appHubRequester.writeArtifactJSON(project, file.readText(), file.nameWithoutExtension, app, AppHubResourceType.Workflow)
                }.last()
            }
        }

        return updatedApp
    }

    private fun getOrchestrationFiles(orchestrationsDir: File): List<File> {
        // Only the folder's top level is listed, and the extension must match exactly, so
        // a.orchestration.bak is ignored.
        return orchestrationsDir.listFiles()!!.filter {
            it.extension == "orchestration"
        }
    }
}
