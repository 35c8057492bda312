/*
 * Supplies the WQL result editor for files named exactly "wcpCli", wiring each editor to a
 * SageCliCommandRunner taken from SageInjector. Its HIDE_DEFAULT_EDITOR policy keeps the
 * platform's default editor from showing alongside it.
 */
package com.ixtatra.sage.cli

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.cli.WqlResultFileEditor
import com.ixtatra.sage.module.SageInjector

/**
 * Provider for query results when user runs our CLI actions
 * **/
class SageWqlResultFileEditorProvider : FileEditorProvider {
    override fun getEditorTypeId(): String {
        return "WQL Result Provider"
    }

    /**
     * Only accept files that have the right file name.
     * **/
    override fun accept(project: Project, file: VirtualFile): Boolean {
        // The comparison is exact, so names differing in case or extension are rejected.
        return file.name == "wcpCli";
    }

    override fun createEditor(project: Project, file: VirtualFile): FileEditor {
        // Command execution and usage metrics for this editor go through the injected
        // SageCliCommandRunner.
        return WqlResultFileEditor(file, SageInjector.getInstance(SageCliCommandRunner::class.java))
    }

    override fun getPolicy(): FileEditorPolicy {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR
    }
}
