/*
 * Creates card files from the card template and keeps them in a cards folder. When the chosen
 * directory is presentation, createFile swaps in the folder returned by findOrCreateCardsFolder;
 * otherwise it uses the chosen directory unchanged. update exposes the action only when the
 * selected file is named cards or presentation, and PresentationFileNameValidator checks the
 * names.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.project.SageVirtualFileLocator
import icons.SageIcons

class CreateCardAction : CreateSageFileFromTemplateAction("Card File", "", SageIcons.PRESENTATION_ICON) {

  private val sageVirtualFileLocator = SageVirtualFileLocator()

  companion object {
    const val ACTION_NAME: String = "Card File"
    const val TEMPLATE_NAME = "card"
  }

  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder.setTitle(ACTION_NAME)
      .addKind("Card File", SageIcons.PRESENTATION_ICON, TEMPLATE_NAME)
    builder.setValidator(PresentationFileNameValidator())
  }

  override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String = ACTION_NAME

  override fun createFile(name: String?, templateName: String?, dir: PsiDirectory?): PsiFile? {
    return when {
      // A null directory falls through to the else branch and is passed on as is.
      dir != null && dir.name == "presentation" -> {
        super.createFile(name, templateName, sageVirtualFileLocator.findOrCreateCardsFolder(dir))
      }
      else -> super.createFile(name, templateName, dir)
    }
  }

  override fun update(e: AnActionEvent) {
    val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
    val enableCreateFile = selectedFile?.name.equals("cards") || selectedFile?.name.equals("presentation")
    e.presentation.isEnabledAndVisible = enableCreateFile
    // The base update runs after visibility is set, with that value already in the presentation.
    super.update(e)
  }
}
