/*
 * Adds an action that creates a business process model file from the businessProcess template and
 * then gives it an id and seeded content. buildDialog sets the title, the single kind and the name
 * validator. The platform creates the file, and postProcess applies the finishing steps to it in
 * order.
 */
package com.ixtatra.sage.actions.model

import com.intellij.ide.actions.CreateFileFromTemplateDialog.Builder
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.model.BusinessModelFileSeeder
import com.ixtatra.sage.model.BusinessProcessFileType
import com.ixtatra.sage.model.IdAutoIncrementer
import icons.SageIcons

class CreateBusinessProcessAction : CreateSageFileFromTemplateAction(ACTION_NAME, "", SageIcons.MODEL_ICON), DumbAware {

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: Builder) {
        builder
            .setTitle("Business Process")
            .addKind("BusinessProcess", SageIcons.MODEL_ICON, TEMPLATE_NAME)
        // Names are checked in the dialog, so an invalid name never reaches file creation.
        builder.setValidator(ModelComponentNameValidator())
    }

    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String =
        ACTION_NAME

    /**
     * Assigns the id with the business process file type before seeding, both on the same created
     * file.
     */
    override fun postProcess(createdElement: PsiFile, templateName: String, customProperties: Map<String, String>?) {
        idAutoIncrementer.setIdOnModel(createdElement, BusinessProcessFileType.INSTANCE)
        fileSeeder.seedFile(createdElement)
    }

    /**
     * Public wrapper so other code can apply these finishing steps to a file directly.
     */
    fun doPostProcess(createdElement: PsiFile, templateName: String, customProperties: Map<String, String>?) {
        postProcess(createdElement, templateName, customProperties)
    }

    companion object {
        const val ACTION_NAME = "Business Process"
        const val TEMPLATE_NAME = "businessProcess"
    }

    private val idAutoIncrementer = IdAutoIncrementer()
    private val fileSeeder = BusinessModelFileSeeder()
}
