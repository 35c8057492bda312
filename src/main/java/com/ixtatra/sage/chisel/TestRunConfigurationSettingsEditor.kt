/*
 * Provides the Swing settings panel for a TestRunConfiguration: a read-only text field showing the
 * chosen path and a "..." button that opens a file chooser. The chosen VirtualFile is kept in
 * selectedFile. resetEditorFrom loads it from the configuration's java.io.File, and applyEditorTo
 * writes its path back as a File. The text field and selectedFile are updated together through
 * setPathValue, so the shown path matches what gets applied.
 */
package com.ixtatra.sage.chisel

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.ActionListener
import java.io.File
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The panel/editor that is responsible for rendering and updating the Run/Debug user configuration.
 */
class TestRunConfigurationSettingsEditor(
    val project: Project
) : SettingsEditor<TestRunConfiguration>() {
    private val selectedFileTextField = JTextField(40)
    private val selectFileButton = JButton("...")
    private val panel = JPanel()
    var selectedFile: VirtualFile? = null

    override fun createEditor(): JComponent {
        return panel
    }

    override fun resetEditorFrom(runConfiguration: TestRunConfiguration) {
        val configurationFile = runConfiguration.selectedFile
        if (configurationFile == null) {
            setPathValue(null)
        } else {
            // If the stored path no longer resolves in the local file system, the lookup yields
            // null. The editor then shows an empty selection, and applying afterwards clears the
            // configuration's file.
            val attemptedVirtualFile = LocalFileSystem.getInstance().findFileByIoFile(configurationFile)
            setPathValue(attemptedVirtualFile)
        }
    }

    /**
     * A null selection writes null, so clearing in the UI is persisted. Otherwise the VirtualFile
     * path becomes a File, e.g. /p/a.test.json becomes File("/p/a.test.json").
     */
    override fun applyEditorTo(runConfiguration: TestRunConfiguration) {
        val selectedFilePath = selectedFile?.path
        if (selectedFilePath != null) {
            runConfiguration.selectedFile = File(selectedFilePath)
        } else {
            runConfiguration.selectedFile = null
        }
    }

    private fun setPathValue(virtualFile: VirtualFile?) {
        val path = virtualFile?.path
        selectedFileTextField.text = path
        selectedFile = virtualFile
    }

    /**
     * Directories stay selectable so the user can navigate into them. Files qualify only when
     * their name ends with test.json, so both "a.test.json" and "mytest.json" match.
     */
    private fun isSelectableFile(file: VirtualFile): Boolean {
        return (file.isDirectory || file.name.endsWith("test.json"))
    }

    private val buttonClickListener = ActionListener {
        if (it != null) {
            val fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()
            // Shows files that the IDE would otherwise hide as ignored.
            fileChooserDescriptor.isHideIgnored = false
            fileChooserDescriptor.withFileFilter { file ->
                isSelectableFile(file)
            }
            // Opens the chooser rooted at the guessed project directory. Cancelling returns null,
            // which clears the current selection.
            val resultFile = FileChooser.chooseFile(fileChooserDescriptor, panel, project, ProjectUtil.guessProjectDir(project))
            setPathValue(resultFile)
        }
    }

    init {
        // The field is read-only, so the path can only change through the chooser, keeping the
        // text and selectedFile in step.
        selectedFileTextField.isEditable = false
        panel.add(selectedFileTextField)
        panel.add(selectFileButton)
        selectFileButton.addActionListener(buttonClickListener)
    }
}
