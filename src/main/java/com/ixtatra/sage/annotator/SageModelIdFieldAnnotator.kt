/*
 * Makes the top-level id property of business object files read-only in the editor. annotate
 * narrows the input to that one property. createModelIdGuard then puts a guarded block over it in
 * the file's document, registers a dialog for edits that hit guarded text, and adds an information
 * note.
 */
package com.ixtatra.sage.annotator

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiElement

class SageModelIdFieldAnnotator : Annotator {
    override fun annotate(
        element: PsiElement,
        holder: AnnotationHolder
    ) {
        // Only an id whose object is the file's root value counts; ids inside nested objects stay
        // editable.
        if (isModelComponentFile(element) && element is JsonProperty && element.nameElement.text == "\"id\"" && element.parent is JsonObject && element.parent.parent is JsonFile) {
            createModelIdGuard(element, holder)
        }
    }

    private fun createModelIdGuard(
        element: PsiElement,
        holder: AnnotationHolder
    ) {
        val document =
            FileDocumentManager.getInstance().getDocument(element.containingFile.virtualFile)
        // Without a document, nothing is guarded or noted.
        if (document != null) {
            // One block per id field: a later highlighting pass finds it and adds none. The block
            // takes the character after the value too, so typing at the value's end is refused.
            if (document.getRangeGuard(element.textOffset, element.textLength + element.textOffset + 1) == null) document
                .createGuardedBlock(element.textOffset, element.textLength + element.textOffset + 1)
            // invokeLater defers the dialog until the refused edit has returned; this handler
            // takes the place of any handler set earlier for this document.
            EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(
                document
            ) { _ ->
                ApplicationManager.getApplication().invokeLater {
                    Messages.showErrorDialog("Once created, you can no longer change the id of a business object.", "Cannot Modify the Field")
                }
            }
            holder
                .newAnnotation(
                    HighlightSeverity.INFORMATION,
                    "Once created, you can no longer change the id of a business object."
                )
                .create()
        }
    }

    private fun isModelComponentFile(element: PsiElement): Boolean {
        // The suffix has no dot, so any file name ending in businessobject qualifies, whatever
        // comes before it.
        return element.containingFile.name.endsWith("businessobject")
    }
}
