// Stand-in of the maker's cage library: com.ixtatra.cage.actions.diff.RemoteFileComparer.
package com.ixtatra.cage.actions.diff

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

object RemoteFileComparer {
    /** `<project>/.remote`, emptied and created afresh for the fetched copies. */
    fun createTemporaryFolder(project: Project): File {
        val folder = File(project.basePath!!, ".remote")
        folder.deleteRecursively()
        folder.mkdirs()
        return folder
    }

    /** Compares the local file with its fetched copy; the host has no diff viewer, so the outcome is printed. */
    fun compareFiles(project: Project, local: VirtualFile, remote: VirtualFile?, remoteTitle: String) {
        if (remote == null) {
            println("[DIFF] ${local.path} <none> equal=false")
            Messages.showErrorDialog("${local.name} doesn't exist in $remoteTitle.", "Compare with $remoteTitle")
            return
        }
        val equal = local.contentsToByteArray().contentEquals(remote.contentsToByteArray())
        println("[DIFF] ${local.path} ${remote.path} equal=$equal")
    }
}
