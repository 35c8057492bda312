/*
 * Adds a Security Domain entry to a file-from-template flow. buildDialog offers one kind, backed
 * by the securityDomain template, and checks the name with ModelComponentNameValidator. Once the
 * file exists, postProcess hands it to IdAutoIncrementer with the security domain file type.
 * doPostProcess lets callers outside the class hierarchy run that same step on a file that already
 * exists.
 */
package com.ixtatra.sage.actions.model

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.model.IdAutoIncrementer
import com.ixtatra.sage.model.SecurityDomainFileType
import icons.SageIcons

class CreateSecurityDomainAction: CreateSageFileFromTemplateAction("Security Domain", "", SageIcons.MODEL_ICON), DumbAware {

  /**
   * One instance belongs to each action object and is reused for every file that object
   * post-processes.
   */
  private val idAutoIncrementer = IdAutoIncrementer()

  companion object {
    const val ACTION_NAME: String = "Security Domain"
  }

  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder.setTitle(ACTION_NAME)
      .addKind("SecurityDomain", SageIcons.MODEL_ICON, "securityDomain")
    builder.setValidator(ModelComponentNameValidator())
  }

  override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String = ACTION_NAME

  override fun postProcess(createdElement: PsiFile, templateName: String, customProps: Map<String, String>?) {
    idAutoIncrementer.setIdOnModel(createdElement, SecurityDomainFileType.INSTANCE)
  }

  // Public entry point to the protected postProcess
  fun doPostProcess(createdElement: PsiFile, templateName: String, customProps: Map<String, String>?) {
    postProcess(createdElement, templateName, customProps)
  }
}
