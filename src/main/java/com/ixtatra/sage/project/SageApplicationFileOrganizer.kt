package com.ixtatra.sage.project

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.inject.Inject
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.request.AppHubFetcher
import java.io.File
import org.apache.commons.io.FileUtils

/**
 * Renames an app's reference ID across its manifest, .amd and .smd files and its folder name.
 */
class SageApplicationFileOrganizer @Inject constructor(
  private val virtualFileLocator: SageVirtualFileLocator,
  private val appHubFetcher: AppHubFetcher) {
  private val objectMapper: ObjectMapper = ObjectMapperProvider.get()
  private val objectWriter: ObjectWriter = ObjectMapperProvider.getWriter()

  /**
   * Go through the .amd and .smd files and replace any in built references to the application.
   *
   * @param appDir Virtual file of the application.
   * @param existingReferenceId current reference id for the application.
   * @param referenceId new reference id for renaming the application.
   * @return true if successfully renamed app
   */
  fun replaceReferenceId(appDir: VirtualFile, existingReferenceId: String, referenceId: String): Boolean {
    // Both files are found by the old ID, so they are processed before anything takes the new
    // name; a missing file is skipped.
    virtualFileLocator.findAmdFile(appDir, existingReferenceId)?.let { processAmd(it, referenceId) }
    virtualFileLocator.findSmdFile(appDir, existingReferenceId)?.let { processSmd(it, referenceId) }
    // The folder is renamed last. This method never returns false.
    appDir.rename(this, referenceId)
    appDir.refresh(false, false)
    return true
  }

  /**
   * Returns the chosen ID, or null if the dialog was cancelled, in which case nothing changes.
   */
  fun renameAppHubDir(project: Project, appDir: VirtualFile): String? {
    val currentReferenceId = appDir.name
    val newReferenceId = promptForValidRefId(project, currentReferenceId)
    if (newReferenceId != null) {
      // VFS writes and renames must run inside a write action.
      runWriteAction {
        renameFilesWithRefId(appDir, currentReferenceId, newReferenceId)
      }
    }
    return newReferenceId
  }

  /**
   * Asks developer to choose a new referenceId for their app and renames the local app files with it.
   * This action will only affect the local project and not the App in App Hub.
   */
  fun renameLocalAppDir(project: Project, appDir: VirtualFile) {
    val currentReferenceId = appDir.name
    // Cancelling returns with no changes. Unlike renameAppHubDir, App Hub is not checked here.
    val newReferenceId = Messages.showInputDialog(project, "Choose a new reference ID for your app.",
        "Rename App Reference ID", null, null, AppReferenceIdValidator()) ?: return

    runWriteAction {
      renameFilesWithRefId(appDir, currentReferenceId, newReferenceId)
    }
  }

  fun renameFilesWithRefId(appDir: VirtualFile, existingReferenceId: String, referenceId: String) {
    // The manifest is updated only if it exists; the other files are renamed either way.
    val appManifestFile = appDir.findChild(APP_MANIFEST_FILENAME)
    appManifestFile?.let {
      renameRefIdInManifest(it, referenceId)
    }
    replaceReferenceId(appDir, existingReferenceId, referenceId)
  }

  private fun renameRefIdInManifest(appManifestFile: VirtualFile, newReferenceId: String) {
    val manifestBlob = appManifestFile.contentsToByteArray()
    // The cast throws if the manifest's root is not a JSON object.
    val appManifestNode = objectMapper.readTree(manifestBlob) as ObjectNode
    appManifestNode.put("referenceId", newReferenceId)
    // This rewrites the whole file through java.io.File, bypassing the VFS, so the refresh reloads
    // it. Other fields are kept.
    FileUtils.writeStringToFile(File(appManifestFile.path), objectWriter.writeValueAsString(appManifestNode), Charsets.UTF_8)
    appManifestFile.refresh(false, false)
  }

  private fun processAmd(amdFile: VirtualFile, referenceId: String) {
    val amdBlob = amdFile.contentsToByteArray()
    //TODO need to verify if referenceId is one and only used between the smd and the amd
    val amd = objectMapper.readTree(amdBlob) as ObjectNode
    amd.put("applicationId", referenceId)
    FileUtils.writeStringToFile(File(amdFile.path), objectWriter.writeValueAsString(amd), Charsets.UTF_8)
    // The content is written first, while the path still has the old name.
    amdFile.rename(this, referenceId + AMD_EXTENSION)
    amdFile.refresh(false, false)
  }

  private fun processSmd(smdFile: VirtualFile, referenceId: String) {
    val smdBlob = smdFile.contentsToByteArray()
    //TODO need to verify if referenceId is one and only used between the smd and the amd
    val smd = objectMapper.readTree(smdBlob) as ObjectNode
    smd.put("id", referenceId)
    smd.put("siteId", referenceId)
    smd.put("applicationId", referenceId)
    FileUtils.writeStringToFile(File(smdFile.path), objectWriter.writeValueAsString(smd), Charsets.UTF_8)
    smdFile.rename(this, referenceId + SMD_EXTENSION)
    smdFile.refresh(false, false)
  }

  private fun promptForValidRefId(project: Project, referenceId: String): String? {
    val userOrg = SessionProfileManager.getSession().getOrganization()
    var newReferenceId: String? = null
    // The first prompt names the current ID and later prompts name the last one entered. Each
    // entry is checked with the org short ID appended, e.g. "myApp" with "xyz" checks "myApp_xyz".
    // Cancelling at any round returns null.
    do {
      newReferenceId = Messages.showInputDialog(project, Message.withArgs(
          "An app with reference ID {refId} already exists in App Hub.\nChoose a new reference ID for your app.",
          newReferenceId ?: referenceId),
          "Rename App Reference ID", null, null, AppReferenceIdValidator())
          ?: return null
    } while (appHubFetcher.doesReferenceIdExist("${newReferenceId}_${userOrg.getShortId()}"))
    return newReferenceId
  }

  companion object {
    private const val APP_MANIFEST_FILENAME = "appManifest.json"
    private const val SMD_EXTENSION = ".smd"
    private const val AMD_EXTENSION = ".amd"
  }

}
