// Stand-in of the maker's cage library: com.ixtatra.cage.project.VirtualFileLocator.
package com.ixtatra.cage.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** Apps live in `<project>/apps/<appId>/`; the presentation ("VPS") folder holds `<appId>.amd` and `<siteId>.smd`. */
interface VirtualFileLocator {
    fun findVpsFile(project: Project, appId: String, filename: String): VirtualFile?
    fun findVpsSubdirectory(root: VirtualFile, appId: String): VirtualFile?
    fun findOrCreateVpsSubdirectory(project: Project, appId: String): File
    fun findOrCreateVpsSubdirectory(root: VirtualFile, appId: String): File
    fun findOrCreateModelFolder(project: Project, appId: String): File
    fun findOrCreateModelFolder(root: VirtualFile, appId: String): File
    fun findModelFile(project: Project, appId: String, filename: String): VirtualFile?
    fun findOrCreatePodsFolder(project: Project, appId: String): File
    fun findOrCreatePodsFolder(root: VirtualFile, appId: String): File
    fun findOrCreateScriptsFolder(root: Project, appId: String): File
    fun findOrCreateScriptsFolder(root: VirtualFile, appId: String): File
    fun findOrCreateCardsFolder(root: Project, appId: String): File
    fun findOrCreateCardsFolder(root: VirtualFile, appId: String): File
    fun findOrCreateChiselFolder(root: Project, appId: String): File
    fun findOrCreateChiselFolder(root: VirtualFile, appId: String): File

    private fun baseDir(project: Project): VirtualFile? =
        project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

    fun findAppsFolder(project: Project): VirtualFile? = baseDir(project)?.findChild(APPS_FOLDER)

    fun findAppFolder(project: Project, appId: String?): VirtualFile? =
        if (appId.isNullOrEmpty()) null else baseDir(project)?.let { findAppFolder(it, appId) }

    fun findAppFolder(root: VirtualFile, appId: String): VirtualFile? = root.findChild(APPS_FOLDER)?.findChild(appId)

    fun findOrCreateAppFolder(project: Project, appId: String): File = createAppFolder(File(project.basePath!!), appId)

    fun findOrCreateAppFolder(root: VirtualFile, appId: String): File = createAppFolder(File(root.path), appId)

    private fun createAppFolder(root: File, appId: String): File = File(File(root, APPS_FOLDER), appId).apply { mkdirs() }

    fun findAmdFile(appDir: VirtualFile, appId: String): VirtualFile? = appDir.findChild(PRESENTATION_FOLDER)?.findChild("$appId.amd")

    fun findSmdFile(appDir: VirtualFile, appId: String): VirtualFile? {
        val presentation = appDir.findChild(PRESENTATION_FOLDER) ?: return null
        return presentation.findChild("$appId.smd") ?: presentation.children.firstOrNull { it.extension == "smd" }
    }

    companion object {
        const val APPS_FOLDER = "apps"
        const val PRESENTATION_FOLDER = "presentation"
    }
}
