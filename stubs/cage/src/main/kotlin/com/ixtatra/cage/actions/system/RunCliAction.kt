// Stand-in of the maker's cage library: com.ixtatra.cage.actions.system.RunCliAction (opens the `wcpCli` console file).
package com.ixtatra.cage.actions.system

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.ixtatra.cage.auth.CagePropertiesLoader
import java.io.File

open class RunCliAction : AnAction("Run CLI") {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val console = File(project.basePath, ".idea/$CONSOLE_FILE_NAME")
        if (!console.exists()) {
            console.parentFile.mkdirs()
            console.writeText("")
        }
        val file = LocalFileSystem.getInstance().findFileByIoFile(console) ?: return
        FileEditorManager.getInstance(project).openFile(file, true)
    }

    companion object {
        const val CONSOLE_FILE_NAME = "wcpCli"

        /** Where the user's choice of CLI executable is kept. */
        internal val userPathFile: File get() = File(System.getProperty("user.home"), ".cage/cli.path")

        /** The CLI executable: the user's choice, else the `cage.cli.path` setting; null when neither is set. */
        @JvmStatic
        fun wcpPath(): String? {
            userPathFile.takeIf { it.isFile }?.readText()?.trim()?.ifEmpty { null }?.let { return it }
            CagePropertiesLoader.environmentProperty // loads the settings file into the system properties
            return System.getProperty("cage.cli.path")?.trim()?.ifEmpty { null }
        }
    }
}
