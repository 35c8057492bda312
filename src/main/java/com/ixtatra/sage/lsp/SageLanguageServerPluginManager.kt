/*
 * Makes sure a language server jar is present and current for each supported component, then tells
 * the IDE client how to launch it. initialize walks SUPPORTED_LS_COMPONENTS. For each one, a
 * configured server path is used if there is one. Otherwise getUpdatedLanguageServerFile fetches
 * the remote manifest, picks or prunes the local jars in the sage lib folder, and downloads a new
 * jar when the local one is older or its SHA-256 differs from the manifest.
 * registerLanguageServerDefinition then adds a definition only while the client has none, so the
 * update path clears definitions before the new path is registered.
 */
package com.ixtatra.sage.lsp

import com.intellij.openapi.diagnostic.Logger
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.auth.CagePropertiesLoader
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.rest.UniRestRequestUtil
import com.ixtatra.extendls.FileProvider
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.wcptools.components.io.AppHubResourceType
import java.io.File
import java.security.MessageDigest
import org.wso2.lsp4intellij.IntellijLanguageClient
import org.wso2.lsp4intellij.client.languageserver.serverdefinition.DebugCommandServerDefinition
import org.wso2.lsp4intellij.client.languageserver.serverdefinition.RawCommandServerDefinition
import org.wso2.lsp4intellij.requests.Timeouts
import org.wso2.lsp4intellij.utils.ApplicationUtils

class SageLanguageServerPluginManager {
    private val logger = Logger.getInstance(SageLanguageServerPluginManager::class.java.name)
    private val objectMapper = ObjectMapperProvider.get()
    private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    companion object {
        // The manifest is fetched from each component's resource folder, and its JSON is read into
        // LSVersion, which supplies name, version and sha256CheckSum.
        const val lspManifestFileName = "lsp-manifest.json"

        // Remote folder prefix for each component; a type missing from this map gets an empty
        // prefix, so its paths start at the manifest or version folder.
        val s3ResourcePaths = mapOf(
                AppHubResourceType.PresentationService to "wcpui/pmd-ls/com-workday-wcpui/"
        )

        val SUPPORTED_LS_COMPONENTS = listOf(AppHubResourceType.PresentationService)
        // Algorithm name given to MessageDigest, both for downloaded bytes and for the local jar
        // check.
        val SHA256 = "SHA-256"
    }

    fun initialize() {
        // A failure in any component ends the loop, is logged and returns early, so the final
        // success message is logged only when every component registered.
        try {
            logger.info("Checking installation for Language Server, this may take a minute...")
            SUPPORTED_LS_COMPONENTS.forEach { component ->
                registerComponentPlugin(component)
            }
            logger.info("Language Server enabled.")
        } catch (e: Exception) {
            logger.error("Error when initializing Workday Extend Language Server", e)
            return
        }
        logger.info("Successfully launched LS plugin manager")
    }

    private fun getConfiguredServerPath(resourceType: AppHubResourceType): String? {
        return when (resourceType) {
            // Only PresentationService can have a locally configured server path; every other type
            // gets null and falls back to the download path.
            AppHubResourceType.PresentationService -> CagePropertiesLoader.getPmdLanguageServerPathProperty()
            else -> null
        }
    }

    private fun registerComponentPlugin(resourceType: AppHubResourceType) {
        // A configured path takes precedence, so in that case no manifest is fetched and no local
        // jar is checked or deleted.
        val componentServerPath = getConfiguredServerPath(resourceType) ?: getUpdatedLanguageServerFile(resourceType).path
        registerLanguageServerDefinition(componentServerPath)
    }

    private fun getSageLibraryPath(): String {
        return PluginPathManager.sageLibraryPath
    }

    private fun getArtifactName(lsVersion: LSVersion): String {
        // For name x and version 1.2.0 this gives x-1.2.0.jar, the form that getArtifactVersion
        // reverses.
        return lsVersion.name + "-" + lsVersion.version + ".jar";
    }

    private fun getArtifactLocation(artifactName: String): String {
        return getSageLibraryPath() + artifactName
    }

    private fun getArtifactVersion(lsName: String, artifactName: String): String {
        // Strips the name prefix and the .jar suffix, so x-1.4.2.jar with lsName x yields 1.4.2.
        return artifactName.removePrefix("$lsName-").removeSuffix(".jar")
    }

    // Compares dot-separated versions part by part as numbers, so "1.10.0" is newer than "1.9.0".
    private fun compareVersions(a: String, b: String): Int {
        // Parts that are not integers count as 0, and the shorter list is padded with 0, so 1.2
        // equals 1.2.0; for 1.10.0 against 1.9.0 the per-part results are 0 then 1, and the first
        // non-zero one is returned.
        val aParts = a.split('.').map { it.toIntOrNull() ?: 0 }
        val bParts = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(aParts.size, bParts.size)).map { aParts.getOrElse(it) { 0 }.compareTo(bParts.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    private fun getArtifactFile(lsVersion: LSVersion): File {
        val artifactName = getArtifactName(lsVersion)
        val lsFilePath = getArtifactLocation(artifactName)

        return FileProvider.getFileForPath(lsFilePath)
    }

    private fun downloadManifest(resourceType: AppHubResourceType): LSVersion {
        // Fetches the manifest JSON from the component prefix and maps it onto LSVersion; network
        // or parse errors propagate up to initialize.
        val bucketPath = (s3ResourcePaths[resourceType] ?: "") + lspManifestFileName
        val lspManifestResourceUrl = baseUrlBuilder.getDeveloperSiteResourceUrl(bucketPath)
        val result = UniRestRequestUtil.getAsJson(lspManifestResourceUrl)
        return objectMapper.readValue(result.toString(), LSVersion::class.java)
    }

    private fun downloadLanguageServerArtifact(lsVersion: LSVersion, targetJar: File, resourceType: AppHubResourceType) {
        // The jar sits under a folder named after its version, for example
        // prefix/1.2.0/x-1.2.0.jar.
        val bucketPath = (s3ResourcePaths[resourceType] ?: "") + lsVersion.version + "/" + getArtifactName(lsVersion)
        val lspResourceUrl = baseUrlBuilder.getDeveloperSiteResourceUrl(bucketPath)
        val response = UniRestRequestUtil.getAsBytes(lspResourceUrl)
        // The hash is taken over the bytes held in memory, and the file is written only after it
        // matches, so a mismatched download never reaches disk.
        val downloadedHash = FileProvider.bytesToHex(MessageDigest.getInstance(SHA256).digest(response))
        if (downloadedHash != lsVersion.sha256CheckSum) {
            logger.info("SHA256 Checksum of downloaded " + getArtifactName(lsVersion) + ": " + downloadedHash + " does not match manifest: " + lsVersion.sha256CheckSum)
            throw Exception("SHA256 Checksum of downloaded Workday Extend Language Server does not match the manifest.")
        }
        FileProvider.writeBytesToFile(targetJar, response)
    }

    private fun getUpdatedLanguageServerFile(resourceType: AppHubResourceType): File {
        val sageClassPath = getSageLibraryPath()
        val sageClassPathFile = FileProvider.getFileForPath(sageClassPath)
        val latestManifestVersion = downloadManifest(resourceType)
        // Every file in the lib folder whose name starts with the manifest name counts as a server
        // jar, whatever its version.
        val serverJars = sageClassPathFile.listFiles().toList().filter { it.name.startsWith(latestManifestVersion.name) }
        // With no jar, the expected versioned path is used even though it may not exist yet. With
        // one jar, that jar is used as is. With several, the highest version is kept and the rest
        // are deleted.
        val lspFile = when {
            serverJars.isEmpty() -> getArtifactFile(latestManifestVersion)
            serverJars.size == 1 -> serverJars.first()
            else -> { deleteOldLanguageServers(serverJars, latestManifestVersion) }
        };

        if (lspFile.exists()) {
            val localLsVersion = getArtifactVersion(latestManifestVersion.name, lspFile.name)
            logger.info("Local Workday Extend Language Server found in " + lspFile.name + ": " + localLsVersion)

            val md = MessageDigest.getInstance(SHA256)
            val hashBytes = md.digest(FileProvider.getByteArray(lspFile))
            val hash = FileProvider.bytesToHex(hashBytes)

            logger.info("SHA256 Checksum Calculated: " + hash)
            logger.info("SHA256 Checksum from Manifest: " + latestManifestVersion.sha256CheckSum)

            // The jar is replaced when its version is lower than the manifest's or its checksum
            // differs, so a jar with the matching version but different bytes is downloaded again.
            if (compareVersions(localLsVersion, latestManifestVersion.version) < 0 || hash != latestManifestVersion.sha256CheckSum) {
                logger.info("Workday Extend Language Server updates available for: " + latestManifestVersion.version + ". " + lspFile.name + " will be deleted.")

                // Running servers are stopped and definitions cleared, because
                // registerLanguageServerDefinition only registers into an empty map and must be
                // able to add the new jar's path afterwards.
                IntellijLanguageClient.stopAllLanguageServers()
                IntellijLanguageClient.clearExtToServerDefinitions()

                val lsFile = getArtifactFile(latestManifestVersion)
                // Downloads before deleting the old jar, so a failed download or checksum mismatch
                // leaves the previous jar in place. The old jar is deleted only when it is another
                // file than the new one.
                downloadLanguageServerArtifact(latestManifestVersion, lsFile, resourceType)
                if (lspFile != lsFile) lspFile.delete()
                ApplicationUtils.restartPool()

                logger.info("Local Workday Extend Language Server updated and installed in " + lsFile.name + " for version: " + latestManifestVersion.version)
                return lsFile
            } else {
                logger.info("Local Workday Extend Language Server is up to date in " + lspFile.name + ".")
            }
        } else {
            logger.info("No Workday Extend Language Server instance found.")
            logger.info("Installing Workday Extend Language Server updates available for: " + latestManifestVersion.version)
            // Jars from listFiles exist, so this branch is reached when no jar matched and lspFile
            // is the expected versioned path from getArtifactFile.
            IntellijLanguageClient.stopAllLanguageServers()

            downloadLanguageServerArtifact(latestManifestVersion, lspFile, resourceType)
        }

        return lspFile
    }

    /**
     * Keeps the jar with the highest version, deletes all others and returns the kept one.
     */
    private fun deleteOldLanguageServers(files: List<File>, latestManifestVersion: LSVersion): File {
        // Starts from the first jar and replaces it only on a strictly higher version, so among
        // equal versions the earliest listed jar is kept.
        var latestJar = files.first()
        files.forEach { iterLspFile ->
            val version = getArtifactVersion(latestManifestVersion.name, iterLspFile.name)
            val currentLatestVersion = getArtifactVersion(latestManifestVersion.name, latestJar.name)
            if (compareVersions(version, currentLatestVersion) > 0) {
                latestJar = iterLspFile
            }
        }

        files.forEach { lspFile ->
            if (lspFile != latestJar) {
                lspFile.delete()
            }
        }

        return latestJar
    }

    private fun registerLanguageServerDefinition(serverPath: String) {
        // Comma-separated extensions that the server definition is attached to in the client.
        val pattern = "pmd,amd,smd,script,pod,card"
        // Registers only when the client has no definition yet, so a repeated call while one is
        // registered does nothing.
        if (IntellijLanguageClient.getExtToServerDefinition().isEmpty()) {
            // A null property counts as false here. Debug mode passes the server path to the debug
            // definition and raises the completion timeout to 60 * 1000 = 60000 ms.
            if (CagePropertiesLoader.debugLanguageServer() == true) {
                IntellijLanguageClient.addServerDefinition(DebugCommandServerDefinition(pattern, serverPath))
                IntellijLanguageClient.setTimeout(Timeouts.COMPLETION, 60 * 1000)
            } else {
                // Otherwise the server runs as a separate JVM from the jar, with java.lang opened
                // to unnamed modules through --add-opens.
                val cmdlineTokens = arrayOf("java", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-jar", serverPath)
                IntellijLanguageClient.addServerDefinition(RawCommandServerDefinition(pattern, cmdlineTokens))
            }
        }
    }
}
