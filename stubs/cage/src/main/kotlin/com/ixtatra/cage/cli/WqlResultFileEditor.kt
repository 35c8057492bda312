// Stand-in of the maker's cage library: shows the output of CLI queries run through the runner.
package com.ixtatra.cage.cli

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.system.CliCommandRunner
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class WqlResultFileEditor(private val resultFile: VirtualFile, private val runner: CliCommandRunner) : FileEditor {
    private val output = JTextArea().apply { isEditable = false }
    private val panel = JPanel(BorderLayout()).apply { add(JScrollPane(output), BorderLayout.CENTER) }

    fun runQuery(query: String) {
        if (query.isBlank()) return
        output.text = "Running: $query\n"
        Thread({
            val result = try {
                runner.runCliCommand(query, false) ?: "The CLI path is not set. Use \"Update CLI Path\" first."
            } catch (ex: Exception) {
                "The query failed: ${ex.message}"
            }
            SwingUtilities.invokeLater { output.text = result }
        }, "wql-query").start()
    }

    override fun getComponent(): JComponent = panel
    override fun getPreferredFocusedComponent(): JComponent = output
    override fun getName(): String = "WQL Results"
    override fun getFile(): VirtualFile = resultFile
    override fun isValid(): Boolean = resultFile.isValid
    override fun isModified(): Boolean = false
    override fun dispose() {}
}
