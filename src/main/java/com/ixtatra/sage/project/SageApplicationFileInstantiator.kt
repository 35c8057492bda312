package com.ixtatra.sage.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.sage.request.AppHubApp

/**
 * Builds the folder layout and manifest for an app, all keyed by its reference ID.
 */
class SageApplicationFileInstantiator {

  private val sageVirtualFileLocator: SageVirtualFileLocator = SageVirtualFileLocator()
  private val appManifestFileManager: AppManifestFileManager = AppManifestFileManager()

  /**
   *  Creates a manifest resource and folder structure for a Sage Application.
   *
   * @param root the directory to instantiate files and folder structure in, generally sources
   * @param wcpModuleModel the module to create an application folder structure for
   */
  fun instantiate(root: VirtualFile, wcpModuleModel: WcpModuleModel) {
    // TODO convert WcpModuleModel to AppHubApp to keep requirements clear
    val appHubApp = AppHubApp(null, wcpModuleModel.referenceId, wcpModuleModel.appName, wcpModuleModel.appDescription, "", "")
    // Only the reference ID, name and description carry over; the other fields are null or empty.
    instantiateFromAppHubApp(root, appHubApp)
  }

  /**
   * Creates a manifest resource and folder structure for a Sage Application.
   *
   * @param root the directory to instantiate files and folder structure in, generally sources
   * @param appHubApp the app to create an application folder structure for
   */
  fun instantiateFromAppHubApp(root: VirtualFile, appHubApp: AppHubApp) {
    val refId = appHubApp.referenceId
    // Only the app folder handle is kept; it gives the manifest path and the refresh target.
    val appFolder = sageVirtualFileLocator.findOrCreateAppFolder(root, refId)
    sageVirtualFileLocator.findOrCreatePresentationFolder(root, refId)
    sageVirtualFileLocator.findOrCreateModelFolder(root, refId)
    sageVirtualFileLocator.findOrCreateOrchestrationFolder(root, refId)
    sageVirtualFileLocator.findOrCreateAttributesFolder(root, refId)
    // The manifest is written by path rather than through the VFS, so the refresh below is needed
    // to see it.
    appManifestFileManager.writeAppManifest(appFolder.path, appHubApp)
    // Synchronous and recursive, so the new files are visible to the VFS when this returns.
    LocalFileSystem.getInstance().refreshIoFiles(listOf(appFolder), false, true) {}
  }
}
