/*
 * Flags and locks identifier properties in app metadata JSON. For files ending in .smd, annotate
 * checks that the siteId value matches the file name. In .smd and .amd files alike, it hands any
 * applicationId property to createApplicationIDGuard. That method puts a guarded block over the
 * property's text in the file's document, registers a handler that shows an error dialog when an
 * edit hits guarded text, and attaches an information note, so the field can't be changed by
 * typing.
 */
package com.ixtatra.sage.annotator

import com.intellij.json.psi.JsonProperty
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiElement
import com.ixtatra.cage.messages.Message

class SageJsonIdFieldAnnotator : Annotator {
    /**
     * The name keeps its quotes because nameElement.text includes the JSON string delimiters.
     */
    private val applicationIdProperty = "\"applicationId\""

    override fun annotate(
        psiElement: PsiElement,
        holder: AnnotationHolder
    ) {
        if (psiElement is JsonProperty) {
            if (psiElement.containingFile.name.endsWith(".smd")) {
                if (psiElement.nameElement.text == "\"siteId\"") {
                    val fileName = psiElement.containingFile.name.removeSuffix(".smd")
                    val siteIdValue = psiElement.value?.text
                    // The value's text still has its quotes, so for home.smd the value must be
                    // exactly "home" with the quotes; a property with no value gives null and is
                    // flagged as well.
                    if (siteIdValue != "\"$fileName\"") {
                        holder
                            .newAnnotation(
                                HighlightSeverity.ERROR,
                                Message.withArgs("Site Id {siteId} must match file name {fileName}", siteIdValue, fileName)
                            )
                            .create()
                    }
                } else if (psiElement.nameElement.text == applicationIdProperty) {
                    createApplicationIDGuard(psiElement, holder)
                }
            } else if (psiElement.containingFile.name.endsWith(".amd") && psiElement.nameElement.text == applicationIdProperty) {
                createApplicationIDGuard(psiElement, holder)
            }
        }
    }

    /**
     * When no document is found for the file, neither the guard nor the note is added.
     */
    private fun createApplicationIDGuard(
        psiElement: PsiElement,
        holder: AnnotationHolder
    ) {
        val document =
            FileDocumentManager.getInstance().getDocument(psiElement.containingFile.virtualFile)
        if (document != null) {
            // One block per field: a later highlighting pass finds it and adds none.
            if (document.getRangeGuard(psiElement.textOffset, psiElement.textLength + psiElement.textOffset) == null) document
                .createGuardedBlock(psiElement.textOffset, psiElement.textLength + psiElement.textOffset)
            // The handler is set on the whole document and set again on each pass; invokeLater
            // shows the dialog after the refused edit has returned rather than inside it.
            EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(
                document
            ) { _ ->
                ApplicationManager.getApplication().invokeLater {
                    Messages.showErrorDialog("The applicationId field is read-only. To rename an app that has not been uploaded to App Hub yet, select the app folder and choose Refactor > Rename > Rename app reference ID.", "Cannot Modify the Field")
                }
            }
            holder
                .newAnnotation(HighlightSeverity.INFORMATION, "The applicationId field is read-only. To rename an app that has not been uploaded to App Hub yet, select the app folder and choose Refactor > Rename > Rename app reference ID.")
                .create()
        }
    }
}
