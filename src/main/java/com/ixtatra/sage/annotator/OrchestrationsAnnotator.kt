/*
 * Marks every .orchestration file with a file-level warning that it cannot be authored here, and
 * makes its document read-only. The attached fix reads the app from the manifest of the file's app
 * directory. For an uploaded app, it opens the orchestration builder page in a browser for the
 * app's id, its promotion level and the orchestration named by the file. Otherwise, a dialog asks
 * the user to upload the app first.
 */
package com.ixtatra.sage.annotator

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.BrowserUtil
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.request.AppHubApp
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.wcptools.core.io.AppHubVersionState
import icons.SageIcons

class OrchestrationsAnnotator : Annotator {
    private val appManifestFileManager = SageInjector.getInstance(AppManifestFileManager::class.java)
    private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        // The extension check runs first against the containing file. The PsiFile check then keeps
        // this to one annotation per file rather than one per element.
        if (element.containingFile.virtualFile.extension == "orchestration"
            && element is PsiFile
        ) {
            holder.newAnnotation(
                HighlightSeverity.WARNING,
                "Orchestrations cannot be authored with the Extend plugin"
            ).fileLevel().withFix(object : IntentionAction {
                override fun startInWriteAction(): Boolean {
                    // The fix runs inside a write action, which is why the dialog below is
                    // deferred.
                    return true
                }

                override fun getFamilyName(): String {
                    return "orchestrate"
                }

                override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
                    return true
                }

                override fun getText(): String {
                    return "Edit Orchestration in Developer Site"
                }

                override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
                    val app: AppHubApp =
                        appManifestFileManager.readAppFromManifest(AppNameFinder.getAppDirFromFileForSage(element.virtualFile))!!

                    if (app.id != null) {
                        // An app with no promotion level recorded is sent to the development
                        // builder.
                        val promotionLevel = app.promotionLevel ?: AppHubVersionState.DEVELOPMENT
                        // The file name is the orchestration id: checkout.orchestration gives
                        // checkout.
                        val orchestrationId = element.virtualFile.nameWithoutExtension
                        BrowserUtil.browse(baseUrlBuilder.getOrchestrationBuilderUrl(app.id, promotionLevel, orchestrationId))
                    } else {
                        // Queued to run later on the event thread, after the write action this fix
                        // runs in has ended, so the modal dialog does not open inside it.
                        ApplicationManager.getApplication().invokeLater {
                            val buttons = arrayOf(Messages.getOkButton(), Messages.getCancelButton())
                            SageDialogCreator.showOkCancelDialogWithCustomText(
                                "You must upload your app to App Hub before you can edit the orchestration on the developer site.",
                                "Unable to Edit Orchestration",
                                buttons,
                                SageIcons.APP_ICON_64
                            )
                        }
                    }
                }
            }).create()

            val documentManager = PsiDocumentManager.getInstance(element.project)
            val document = documentManager.getDocument(element.containingFile)
                ?: throw Exception(Message.withArgs("Could not get document for {source}", element.containingFile.name))
            // Applied on each pass, so the file stays uneditable in the IDE; a missing document
            // throws.
            document.setReadOnly(true)
        }
    }
}
