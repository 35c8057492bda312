/*
 * Adds a "Pmd File" creation action that appears only when the selected file or folder is named
 * exactly "presentation". One CreatePmdFileAction helper builds the dialog and does the
 * post-processing, using the presentation icon. This class then sets PresentationFileNameValidator
 * on the dialog the helper has built.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.cage.actions.CreatePmdFileAction
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import icons.SageIcons

class SageCreatePmdFileAction
    : CreateSageFileFromTemplateAction("Pmd File", "", SageIcons.PRESENTATION_ICON) {

    override fun getActionName(directory: PsiDirectory, newName: String, templateName: String)
            = ("Pmd File")

    override fun update(e: AnActionEvent) {
        val virtualFile: VirtualFile? = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        // The match is case-sensitive. With no selected file the left side is null, so the
        // comparison yields false and the action is hidden.
        e.presentation.isEnabledAndVisible = virtualFile?.name.equals("presentation", ignoreCase = false)
        super.update(e)
    }

    override fun buildDialog(project: Project, dir: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        createPmdFileAction.buildDialogWithIcon(builder, SageIcons.PRESENTATION_ICON)
        builder.setValidator(PresentationFileNameValidator())
    }

    override fun postProcess(createdElement: PsiFile, templateName: String, customProps: MutableMap<String, String>?) {
        createPmdFileAction.postProcessPublic(createdElement, templateName, customProps)
    }

    // Public wrapper so callers outside the class hierarchy can run the same post-processing that
    // the template machinery invokes after creation.
    fun doPostProcess(createdElement: PsiFile, templateName: String, customProps: MutableMap<String, String>?) {
        postProcess(createdElement, templateName, customProps)
    }

    private val createPmdFileAction = CreatePmdFileAction()
}
