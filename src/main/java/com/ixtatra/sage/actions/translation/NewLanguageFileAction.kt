/*
 * Adds a <language>.properties file beside the other files in a selected presentationLabels
 * folder. update shows the action only for that folder. actionPerformed asks LanguageForm for a
 * tag, stops on cancel or on an existing file, creates the file in a write command, then copies in
 * another file's keys.
 */
package com.ixtatra.sage.actions.translation

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.sage.module.SageInjector
import java.io.File
import org.apache.commons.io.FileUtils

class NewLanguageFileAction : AnAction("Language File") {
    private val languageForm = SageInjector.getInstance(LanguageForm::class.java)

    override fun actionPerformed(actionEvent: AnActionEvent) {
        val file = actionEvent.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        val language = languageForm.promptForLanguage()
        // Listed before the new file is created, so the new file is never its own template.
        val defaultLanguageFiles = File(file?.path).listFiles()
        if (language == "") {
            return
        } else if (file?.findChild(language + ".properties") != null) {
            Messages.showErrorDialog("Language file already exists.", "Language file already exists.")
            return
        }

        var newFile: VirtualFile? = null
        // VFS changes need a write action; the call finishes before returning, so newFile is set
        // below.
        WriteCommandAction.runWriteCommandAction(
            actionEvent.project,
            Runnable { newFile = file?.createChildData(this, "$language.properties") }
        )

        val newFilePath = File(newFile?.path)

        // Copy the keys of the first existing language file, leaving the values empty
        if (defaultLanguageFiles.size > 0) {
            FileUtils.readLines(defaultLanguageFiles[0], Charsets.UTF_8).forEach {
                // Keeps everything up to and including the first '=', so 'title=Hello' is appended
                // as 'title='. A line without '=' gives indexOf -1 and becomes an empty line.
                FileUtils.writeStringToFile(newFilePath, "${it.substring(0, it.indexOf('=') + 1)}\n", Charsets.UTF_8, true)
            }
        }
    }

    override fun update(actionEvent: AnActionEvent) {
        val file = actionEvent.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        val fileName = file?.name
        val enabled = fileName.equals("presentationLabels")
        actionEvent.presentation.setEnabledAndVisible(enabled)
    }
}
