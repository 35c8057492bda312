/*
 * Pairs the PSI-aware text editor with the WQL result editor in a split view, but only for files
 * named "wcpCli". For any other file, or when the first editor is not a TextEditor, the split is
 * skipped and the first editor is returned alone.
 */
package com.ixtatra.sage.cli

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.PsiAwareTextEditorProvider
import com.ixtatra.cage.cli.CliSplitEditor
import com.ixtatra.cage.cli.SplitTextEditorProvider
import com.ixtatra.cage.cli.WqlResultFileEditor

/**
 * Provider for split view for cli results
 * **/
class SageCliSplitEditorProvider : SplitTextEditorProvider(
        PsiAwareTextEditorProvider(),
        SageWqlResultFileEditorProvider()
) {
    /**
     * Only used if CLI is in use.
     * **/
    override fun createSplitEditor(firstEditor: FileEditor, secondEditor: FileEditor): FileEditor {
        if (firstEditor !is TextEditor) {
            return firstEditor
        }
        val document: Document = firstEditor.editor.document
        // The file is found from the editor's document. A document with no backing file yields
        // null and also falls back to the plain editor.
        val file = FileDocumentManager.getInstance().getFile(document)
        if (file?.name != "wcpCli") {
            return firstEditor
        }
        // The cast relies on the second editor coming from SageWqlResultFileEditorProvider, which
        // creates WqlResultFileEditor instances.
        return CliSplitEditor(firstEditor, secondEditor as WqlResultFileEditor)
    }
}
