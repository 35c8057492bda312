/*
 * Adds an action, open for subclassing, that creates a business object model file from the
 * businessObject template and then assigns it an id and seeds its content. The dialog offers a
 * single kind labelled BusinessObject under the title Business Object. The platform creates the
 * file, and postProcess finishes it.
 */
package com.ixtatra.sage.actions.model

import com.intellij.ide.actions.CreateFileFromTemplateDialog.Builder
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.model.BusinessModelFileSeeder
import com.ixtatra.sage.model.BusinessObjectFileType
import com.ixtatra.sage.model.IdAutoIncrementer
import icons.SageIcons

open class CreateBusinessObjectAction :
    CreateSageFileFromTemplateAction(ACTION_NAME, "", SageIcons.MODEL_ICON), DumbAware {

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: Builder) {
        builder
            .setTitle("Business Object")
            .addKind("BusinessObject", SageIcons.MODEL_ICON, "businessObject")
        builder.setValidator(ModelComponentNameValidator())
    }

    /**
     * Returns the same fixed name whatever directory or name the user entered.
     */
    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String =
        ACTION_NAME

    /**
     * Id first, then seeding, both on the new file; the id step is given the business object file
     * type.
     */
    override fun postProcess(createdElement: PsiFile, templateName: String, customProps: Map<String, String>?) {
        idAutoIncrementer.setIdOnModel(createdElement, BusinessObjectFileType.INSTANCE)
        fileSeeder.seedFile(createdElement)
    }

    /**
     * Lets callers run the finishing steps on an existing file without going through the dialog.
     */
    fun doPostProcess(createdElement: PsiFile, templateName: String, customProps: Map<String, String>?) {
        postProcess(createdElement, templateName, customProps)
    }

    companion object {
        const val ACTION_NAME = "Business Object"
    }

    private val idAutoIncrementer = IdAutoIncrementer()
    private val fileSeeder = BusinessModelFileSeeder()
}
