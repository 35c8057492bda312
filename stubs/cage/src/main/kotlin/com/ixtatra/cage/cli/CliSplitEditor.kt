// Stand-in of the maker's cage library: the CLI console editor, query text above and results below, with a Run button.
package com.ixtatra.cage.cli

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSplitPane

class CliSplitEditor(private val textEditor: TextEditor, private val results: WqlResultFileEditor) : FileEditor {
    private val runButton = JButton("Run").apply { addActionListener { runQuery() } }
    private val panel = JPanel(BorderLayout()).apply {
        add(runButton, BorderLayout.NORTH)
        add(JSplitPane(JSplitPane.VERTICAL_SPLIT, textEditor.component, results.component).apply { resizeWeight = 0.5 }, BorderLayout.CENTER)
    }

    fun runQuery() = results.runQuery(textEditor.editor.document.text.trim())

    override fun getComponent(): JComponent = panel
    override fun getPreferredFocusedComponent(): JComponent? = textEditor.preferredFocusedComponent
    override fun getName(): String = "CLI"
    override fun getFile(): VirtualFile? = results.file
    override fun isValid(): Boolean = textEditor.isValid && results.isValid
    override fun isModified(): Boolean = textEditor.isModified
    override fun dispose() {
        textEditor.dispose()
        results.dispose()
    }
}
