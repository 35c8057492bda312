/*
 * Compares a file of a local app with the copy held on App Hub. The action saves all open
 * documents and resolves the app directory, either from the file selected where the action ran or
 * from the active editor's file. It reads the app from that directory's manifest and downloads it
 * into a temporary folder. It then looks for the matching file under the project's ".remote"
 * folder and opens a comparison of the two. Each step that finds nothing shows the same wait
 * dialog instead of comparing.
 */
package com.ixtatra.sage.actions.apphub

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.actions.diff.RemoteFileComparer
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.project.DataManagerUtil
import com.ixtatra.sage.actions.BaseSageAuthenticatedAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons
import java.util.Collections

class CompareWithAppHubAction : BaseSageAuthenticatedAction("Compare with App Hub") {

    private val appFetcher = SageInjector.getInstance(AppHubFetcher::class.java)
    private val appManifestFileManager = SageInjector.getInstance(AppManifestFileManager::class.java)

    /**
     * Documents are saved first so the comparison reflects unsaved edits. If the file from the
     * event belongs to an app, that file and its app directory are compared directly; otherwise
     * doCompare falls back to the active editor file.
     */
    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        FileDocumentManager.getInstance().saveAllDocuments()
        val appFileSelected: VirtualFile? = actionEvent.getData(PlatformDataKeys.VIRTUAL_FILE)
        val selectedAppDir: VirtualFile? = AppNameFinder.getAppDirFromFileForSage(appFileSelected)
        if (selectedAppDir != null) {
            doCompareForFile(project, actionEvent.getData(PlatformDataKeys.VIRTUAL_FILE), selectedAppDir)
        } else {
            doCompare(project)
        }
    }

    override fun getActionErrorTitle(): String {
        return "Compare with App Hub Failed"
    }

    /**
     * Uses the file in the active editor rather than the event's file, and shows the wait dialog
     * when no editor file is active.
     */
    fun doCompare(project: Project) {
        FileDocumentManager.getInstance().saveAllDocuments()
        val activeFile: VirtualFile? = DataManagerUtil.getActiveFileFromDataContext()
        val selectedAppDir: VirtualFile? = AppNameFinder.getAppDirFromFileForSage(activeFile)
        if (activeFile == null) {
            showWaitDialog()
        } else {
            doCompareForFile(project, activeFile, selectedAppDir)
        }
    }

    /**
     * Requires saved documents and a resolvable app; every early exit shows the wait dialog and
     * downloads nothing.
     */
    private fun doCompareForFile(project: Project, file: VirtualFile?, preSelectedAppOption: VirtualFile? = null) {
        // Because && binds tighter than ||, a directory is accepted only when an app directory was
        // pre-selected; a null file is always rejected.
        if (file == null || file.isDirectory && preSelectedAppOption == null) {
            showWaitDialog()
            return
        }
        // The pre-selected app wins; the file's own app directory is used only when the
        // pre-selected one resolves to nothing.
        val appDir: VirtualFile? = AppNameFinder.getAppDirFromFileForSage(preSelectedAppOption)
                ?: AppNameFinder.getAppDirFromFileForSage(file)
        if (appDir == null) {
            showWaitDialog()
            return
        }
        val appManifestApp = appManifestFileManager.readAppFromManifest(appDir)
        if (appManifestApp == null) {
            showWaitDialog()
            return
        }
        val temporaryAppFolder = RemoteFileComparer.createTemporaryFolder(project)
        appFetcher.fetchAppHubApplicationsWithProgressBar(Collections.singletonList(appManifestApp), project, temporaryAppFolder)
        // The refresh must finish before the findChild lookups below, or freshly downloaded files
        // may not be visible to the virtual file system yet.
        VirtualFileManager.getInstance().syncRefresh()

        val virtualAppFolder = project.baseDir.findChild(".remote") ?:
                throw IllegalStateException(Message.withArgs("Unable to compare with App Hub. Check service availability and try again later.", appManifestApp.referenceId).toString())

        // Example: "home.pod" is matched with .remote/pods/home.pod, a non-nested wcp file is
        // matched at the top of .remote, and any other file gets a null comparison file.
        val comparisonFile = if (file.name.endsWith(".pod")) {
            virtualAppFolder.findChild("pods")?.findChild(file.name)
        } else if (AppNameFinder.isNonNestedWcpFile(file.extension)) {
            virtualAppFolder.findChild(file.name)
        } else {
            null
        }
        RemoteFileComparer.compareFiles(project, file, comparisonFile, "App Hub")
    }

    override fun login() {
        sageLogin.loginWithDiff()
    }

    override fun getMetricActionName(): String {
        return "AppComparison"
    }

    private fun showWaitDialog() {
        SageDialogCreator.showOkCancelDialogWithCustomText(
                "Click into a presentation or model file before trying to compare with App Hub", "Wait", arrayOf("Ok"), SageIcons.APP_ICON_64
        )
    }
}
