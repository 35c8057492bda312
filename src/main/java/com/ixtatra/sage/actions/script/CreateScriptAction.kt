/*
 * Adds a "Script File" creation action offered on folders named "scripts" or "presentation" and
 * backed by the "script" template. The dialog offers that single kind and checks names with
 * PresentationFileNameValidator. When the target folder is named "presentation", creation is sent
 * to a scripts folder that SageVirtualFileLocator finds or creates, so the script lands there
 * instead.
 */
package com.ixtatra.sage.actions.script

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.actions.presentation.PresentationFileNameValidator
import com.ixtatra.sage.project.SageVirtualFileLocator
import icons.SageIcons

class CreateScriptAction: CreateSageFileFromTemplateAction("Script File", "", SageIcons.PRESENTATION_ICON) {

    companion object {
        const val ACTION_NAME = "Script File"
        /**
         * Template key passed to addKind; the new file comes from the template registered under
         * this name.
         */
        const val TEMPLATE_NAME = "script"
    }

    override fun getActionName(directory: PsiDirectory, newName: String, templateName: String) = ("Script File")

    override fun update(e: AnActionEvent) {
        val virtualFile: VirtualFile? = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        // Both checks are case-sensitive, so a folder named "Scripts" hides the action. With no
        // selection both names are null and both checks give false.
        val enabled = virtualFile?.name.equals("scripts", ignoreCase = false) ||
                virtualFile?.name.equals("presentation", ignoreCase = false)
        e.presentation.isEnabledAndVisible = enabled
        super.update(e)
    }

    override fun buildDialog(project: Project, dir: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder
                .setTitle(ACTION_NAME)
                .addKind(ACTION_NAME, SageIcons.PRESENTATION_ICON, TEMPLATE_NAME)

        builder.setValidator(PresentationFileNameValidator())
    }

    private val sageVirtualFileLocator = SageVirtualFileLocator()

    /**
     * When invoked on a presentation directory, the script is created in that presentation's scripts folder
     * instead of the presentation directory itself.
     */
    override fun createFile(name: String?,
                            templateName: String?,
                            dir: PsiDirectory?): PsiFile? {
        // The directory is matched by its exact name only. A null dir skips the lookup and goes to
        // the else branch unchanged.
        return if (dir != null && dir.name == "presentation") {
            // If the dir is a presentation dir, try to find a scripts dir within it. If we don't, we'll just create one.
            val directory = sageVirtualFileLocator.findOrCreateScriptsFolder(dir)
            super.createFile(name, templateName, directory)
        } else {
            super.createFile(name, templateName, dir)
        }
    }
}
