/*
 * Adds a "Pod File" creation action that is enabled and visible only when the selected file or
 * folder is named exactly "pods". The dialog is built by a CreatePodFileAction helper using the
 * presentation icon. Unlike the Pmd action, it sets no file name validator and keeps the default
 * post-processing.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.ixtatra.cage.actions.pods.CreatePodFileAction
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import icons.SageIcons

class SageCreatePodFileAction :
    CreateSageFileFromTemplateAction("Pod File", "", SageIcons.PRESENTATION_ICON) {
    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?) = ("Pod File")

    override fun buildDialog(project: Project,
                             directory: PsiDirectory,
                             builder: CreateFileFromTemplateDialog.Builder) {
        createPodFileAction.buildDialog(builder, SageIcons.PRESENTATION_ICON)
    }

    override fun update(e: AnActionEvent) {
        val virtualFile: VirtualFile? = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        // With no selection the name is null, which never equals "pods", so the action stays
        // hidden.
        e.presentation.isEnabledAndVisible = virtualFile?.name.equals("pods", ignoreCase = false)
        super.update(e)
    }

    private val createPodFileAction = CreatePodFileAction()
}
