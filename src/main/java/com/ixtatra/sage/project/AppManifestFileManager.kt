package com.ixtatra.sage.project

import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.AppHubApp
import java.io.File

class AppManifestFileManager {
    private val objectMapper = ObjectMapperProvider.get()
    /**
     * Writes the AppHubApp manifest file
     */
    fun writeAppManifest(appFolderPath: String, app: AppHubApp) {
        val appManifestFile = File(appFolderPath, "appManifest.json")
        appManifestFile.createNewFile()
        val serializedApp = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(app)
        // writeText replaces the whole file, so a previous manifest is fully overwritten.
        appManifestFile.writeText(serializedApp)
    }

    /**
     * Reads the app manifest, retrieving the org id and remaining attrs if available
     */
    fun readAppFromManifest(appDir: VirtualFile?): AppHubApp? {
        // A null directory yields null, the same result as a missing manifest.
        appDir ?: return null

        // Search for the app manifest using the project dir
        val appManifestFile = File(appDir.path, "appManifest.json")
        if (appManifestFile.exists()) {
            // Malformed JSON makes readValue throw rather than return null.
            val appFromManifest = objectMapper.readValue(appManifestFile.readText(), AppHubApp::class.java)
            // The manifest may lack its organization id
            // Fall back to the one stored in the SessionProfile if so
            // There is a direct dependency on the SessionProfile here which means it will need to be initialized beforehand where applicable
            val organizationId = appFromManifest.organizationId
                ?: run {
                    // The session is only read once it is initialized; otherwise organizationId
                    // stays null.
                    if (SessionProfileManager.isSessionInitialized()) SessionProfileManager.getSession().organization.uuid else null
                }
            // This rebuilds the app with the resolved organization id and carries every other
            // field over as read.
            return AppHubApp(
                appFromManifest.id,
                appFromManifest.referenceId,
                appFromManifest.name,
                appFromManifest.description,
                appFromManifest.latestVersion,
                organizationId,
                appFromManifest.promotionLevel
            )
        }

        return null
    }
}
