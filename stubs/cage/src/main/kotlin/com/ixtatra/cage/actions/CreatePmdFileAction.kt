// Stand-in of the maker's cage library: com.ixtatra.cage.actions.CreatePmdFileAction (dialog set-up and post-processing of new PMD pages).
package com.ixtatra.cage.actions

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.psi.PsiFile
import java.io.File
import javax.swing.Icon

class CreatePmdFileAction {
    fun buildDialogWithIcon(builder: CreateFileFromTemplateDialog.Builder, icon: Icon) {
        builder.setTitle("New Pmd File").addKind("Pmd File", icon, "pmd")
    }

    /** Sets the new page's `id` to its file name; [customProps] values named like top-level fields replace them. */
    fun postProcessPublic(createdElement: PsiFile, templateName: String, customProps: MutableMap<String, String>?) {
        val file = createdElement.virtualFile ?: return
        val mapper = ObjectMapper()
        val page = (mapper.readTree(file.contentsToByteArray()) as? ObjectNode) ?: mapper.createObjectNode()
        page.put("id", file.nameWithoutExtension)
        customProps?.forEach { (key, value) -> if (page.has(key)) page.put(key, value) }
        File(file.path).writeText(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(page))
        file.refresh(false, false)
    }
}
