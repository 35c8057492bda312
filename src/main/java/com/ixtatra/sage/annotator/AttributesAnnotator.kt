/*
 * Marks the default attributes file with a file-level warning that it cannot be edited here, and
 * makes its editor document read-only. The attached fix reads the app from the manifest of the
 * file's app directory and opens the app's console page in a browser. If the app has no id yet, it
 * instead shows a dialog asking the user to upload it first.
 */
package com.ixtatra.sage.annotator

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.BrowserUtil
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.actions.attributes.CreateAttributesFileAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.request.AppHubApp
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons

class AttributesAnnotator : Annotator {
    private val appManifestFileManager = SageInjector.getInstance(AppManifestFileManager::class.java)
    private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        // Annotators run for every element in the file; requiring a PsiFile limits this to one
        // annotation per file.
        if (CreateAttributesFileAction.isDefaultAttributesFile(element.containingFile.virtualFile) && element is PsiFile) {
            holder.newAnnotation(
                HighlightSeverity.WARNING,
                "Attributes cannot be authored with the Extend plugin"
            ).fileLevel().withFix(object : IntentionAction {
                // The fix writes nothing and may show a modal dialog, so it runs outside a write
                // action.
                override fun startInWriteAction(): Boolean {
                    return false
                }

                override fun getText(): String {
                    return "Edit Attributes in Developer Site"
                }

                override fun getFamilyName(): String {
                    return "attributes"
                }

                // Always offered; the upload check happens only when the fix is invoked.
                override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
                    return true
                }

                override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
                    // The !! throws if no app can be read from the manifest.
                    val app: AppHubApp = appManifestFileManager.readAppFromManifest(AppNameFinder.getAppDirFromFileForSage(element.virtualFile))!!

                    // An id is taken to mean the app was uploaded, yet the URL itself is built
                    // from referenceId, not id.
                    if (app.id != null) {
                        BrowserUtil.browse(baseUrlBuilder.getAppConsoleUrl(app.referenceId))
                    } else {
                        // Which button the user picks is not used here.
                        val buttons = arrayOf(Messages.getOkButton(), Messages.getCancelButton())
                        SageDialogCreator.showOkCancelDialogWithCustomText(
                            "You must upload your app to App Hub before you can edit the attributes on the developer site.",
                            "Unable to Edit Attributes",
                            buttons,
                            SageIcons.APP_ICON_64
                        )
                    }
                }
            }).create()

            val documentManager = PsiDocumentManager.getInstance(element.project)
            val document = documentManager.getDocument(element.containingFile)
                ?: throw Exception(Message.withArgs("Could not get document for {source}", element.containingFile.name))
            // Set on every annotation pass for the file; an absent document raises an error rather
            // than being skipped.
            document.setReadOnly(true)
        }
    }
}
