// Stand-in of the maker's cage library: a file-editor provider that joins the editors of two providers into one.
package com.ixtatra.cage.cli

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class SplitTextEditorProvider(private val firstProvider: FileEditorProvider, private val secondProvider: FileEditorProvider) : FileEditorProvider {
    override fun accept(project: Project, file: VirtualFile): Boolean = firstProvider.accept(project, file) && secondProvider.accept(project, file)

    override fun createEditor(project: Project, file: VirtualFile): FileEditor =
        createSplitEditor(firstProvider.createEditor(project, file), secondProvider.createEditor(project, file))

    override fun getEditorTypeId(): String = "split:" + firstProvider.editorTypeId + ":" + secondProvider.editorTypeId

    override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

    abstract fun createSplitEditor(firstEditor: FileEditor, secondEditor: FileEditor): FileEditor
}
