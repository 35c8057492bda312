/*
 * Creates Task model files from the task template and then prepares each new file in two steps.
 * buildDialog accepts only upper camel case names. postProcess first asks IdAutoIncrementer to set
 * an id for the task file type, then passes the same file to BusinessModelFileSeeder.
 * doPostProcess runs that sequence for callers that cannot reach the protected method.
 */
package com.ixtatra.sage.actions.model

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.model.BusinessModelFileSeeder
import com.ixtatra.sage.model.IdAutoIncrementer
import com.ixtatra.sage.model.TaskFileType
import icons.SageIcons

class CreateTaskAction : CreateSageFileFromTemplateAction("Task", "", SageIcons.MODEL_ICON), DumbAware {

  companion object {
    const val ACTION_NAME: String = "Task"
    /**
     * Same string as the template kind registered in buildDialog.
     */
    const val TEMPLATE_NAME = "task"
  }

  private val idAutoIncrementer = IdAutoIncrementer()

  private val fileSeeder = BusinessModelFileSeeder()

  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder.setTitle(ACTION_NAME)
      .addKind(ACTION_NAME, SageIcons.MODEL_ICON, "task")
    builder.setValidator(ModelComponentNameValidator())
  }

  override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String = ACTION_NAME

  override fun postProcess(createdElement: PsiFile, templateName: String, customProperties: Map<String, String>?) {
    // The id is set before seeding, and both steps act on the same PsiFile.
    idAutoIncrementer.setIdOnModel(createdElement, TaskFileType.INSTANCE)
    fileSeeder.seedFile(createdElement)
  }

  // Public entry point to the protected postProcess
  fun doPostProcess(createdElement: PsiFile, templateName: String, customProperties: Map<String, String>?) {
    postProcess(createdElement, templateName, customProperties)
  }
}
