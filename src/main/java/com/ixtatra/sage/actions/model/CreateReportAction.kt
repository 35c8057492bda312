/*
 * Adds an action that creates a report model file from the report template through a single-kind
 * dialog with name validation. Unlike the other model actions shown, postProcess only assigns an
 * id and does no content seeding, so apart from the id the file keeps the template's body.
 */
package com.ixtatra.sage.actions.model

import com.intellij.ide.actions.CreateFileFromTemplateDialog.Builder
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.ixtatra.sage.actions.CreateSageFileFromTemplateAction
import com.ixtatra.sage.model.IdAutoIncrementer
import com.ixtatra.sage.model.ReportFileType
import icons.SageIcons

class CreateReportAction :
    CreateSageFileFromTemplateAction(ACTION_NAME, "", SageIcons.MODEL_ICON), DumbAware {

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: Builder) {
        builder
            .setTitle("Report")
            .addKind("Report", SageIcons.MODEL_ICON, TEMPLATE_NAME)
        builder.setValidator(ModelComponentNameValidator())
    }

    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String {
        return ACTION_NAME
    }

    /**
     * The report file type goes to the id incrementer along with the new file; this action has no
     * seeder field.
     */
    override fun postProcess(createdElement: PsiFile, templateName: String, customProps: Map<String, String>?) {
        idAutoIncrementer.setIdOnModel(createdElement, ReportFileType.INSTANCE)
    }

    /**
     * Runs the same id assignment on a given file without going through the dialog.
     */
    fun doPostProcess(createdElement: PsiFile, templateName: String, customProperties: Map<String, String>?) {
        postProcess(createdElement, templateName, customProperties)
    }

    companion object {
        const val ACTION_NAME = "Report"
        const val TEMPLATE_NAME = "report"
    }

    /**
     * The only helper this action holds, created once per action instance.
     */
    private val idAutoIncrementer = IdAutoIncrementer()
}
