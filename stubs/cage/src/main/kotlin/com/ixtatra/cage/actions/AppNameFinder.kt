// Stand-in of the maker's cage library: com.ixtatra.cage.actions.AppNameFinder.
package com.ixtatra.cage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.vfs.VirtualFile

object AppNameFinder {
    private const val MANIFEST = "appManifest.json"
    private val NON_NESTED_EXTENSIONS = setOf(
        "amd", "smd", "pmd", "orchestration", "attributes",
        "businessobject", "businessprocess", "securitydomain", "attachment", "task", "report"
    )

    fun getAppSelectionFromContextForSage(dataContext: DataContext): String? =
        dataContext.getData(CommonDataKeys.VIRTUAL_FILE)?.let { getAppIdFromFileForSage(it) }

    fun getAppSelectionFromContextForSage(actionEvent: AnActionEvent): String? =
        actionEvent.getData(CommonDataKeys.VIRTUAL_FILE)?.let { getAppIdFromFileForSage(it) }

    /** The app folder (`apps/<appId>`, or a folder holding appManifest.json) that holds [file], or is it. */
    fun getAppDirFromFileForSage(file: VirtualFile?): VirtualFile? {
        var current = file
        while (current != null) {
            if (current.isDirectory && (current.parent?.name == "apps" || current.findChild(MANIFEST) != null)) return current
            current = current.parent
        }
        return null
    }

    fun getAppIdFromFileForSage(file: VirtualFile): String? = getAppDirFromFileForSage(file)?.name

    /** The id of the nearest folder above [file] that holds an `.amd` file: the AMD's name. */
    fun getAppIdFromFileForCage(file: VirtualFile): String? {
        var current: VirtualFile? = if (file.isDirectory) file else file.parent
        while (current != null) {
            current.children.firstOrNull { it.extension == "amd" }?.let { return it.nameWithoutExtension }
            current = current.parent
        }
        return null
    }

    /** True for files that a fetch writes at the root of the fetched app folder (pods, scripts, cards and labels go to subfolders). */
    fun isNonNestedWcpFile(extension: String?): Boolean = extension in NON_NESTED_EXTENSIONS

    /** `myApp_abc12` (reference id with the org short id) gives `myApp`. */
    fun getAppIdWithoutOrgIdentifier(refId: String): String = if (refId.contains('_')) refId.substringBeforeLast('_') else refId
}
