// Stand-in of the maker's cage library: the plug-in's tool-window log (one text area per project); lines also go to stdout.
package com.ixtatra.cage.toolWindow

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JTextArea
import javax.swing.SwingUtilities

object SageToolWindowLogger {
    private val logs = ConcurrentHashMap<Project, JTextArea>()

    fun getLogArea(project: Project): JTextArea = logs.computeIfAbsent(project) { JTextArea().apply { isEditable = false } }

    fun addMessage(msg: String, type: ConsoleViewContentType, project: Project) {
        val line = (if (type == ConsoleViewContentType.LOG_ERROR_OUTPUT) "[error] " else "") + msg + "\n"
        print(line)
        SwingUtilities.invokeLater { getLogArea(project).append(line) }
    }

    fun addInfoMessage(msg: String, project: Project) = addMessage(msg, ConsoleViewContentType.LOG_INFO_OUTPUT, project)

    fun addErrorMessage(msg: String, project: Project) = addMessage(msg, ConsoleViewContentType.LOG_ERROR_OUTPUT, project)
}
