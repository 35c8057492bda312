/*
 * Finds or starts the language server session for one app in a project and returns the
 * lsp4intellij editor manager that talks to it. getLanguageServerManager looks for an open editor
 * inside the app's home folder. If there is none, launchEditor opens the app's AMD file, registers
 * it with IntellijLanguageClient and waits for server capabilities. Then pollForEditor waits until
 * a wrapper for the app's home URI reports INITIALIZED, and the first editor manager of the first
 * wrapper is returned. The waits use Thread.sleep, so the calling thread can block for about 12
 * seconds in launchEditor and 10 more in pollForEditor.
 */
package com.ixtatra.sage.lsp

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.ixtatra.cage.project.VirtualFileLocator
import com.ixtatra.sage.module.SageInjector
import org.wso2.lsp4intellij.IntellijLanguageClient
import org.wso2.lsp4intellij.client.languageserver.ServerStatus
import org.wso2.lsp4intellij.client.languageserver.wrapper.LanguageServerWrapper
import org.wso2.lsp4intellij.editor.EditorEventManager
import org.wso2.lsp4intellij.utils.FileUtils

class LanguageClientUtils {
    private val logger: Logger = Logger.getInstance(LanguageClientUtils::class.java)
    private val virtualFileLocator = SageInjector.getInstance(VirtualFileLocator::class.java)

    /**
     * Every failure reaches the caller as an exception, including a null app folder through the !!
     * below, so no partial result is returned.
     */
    fun getLanguageServerManager(appId: String, project: Project): EditorEventManager {
        try {
            val applicationFolder = virtualFileLocator.findAppFolder(project, appId)!!
            val allOpenedEditors = FileUtils.getAllOpenedEditors(project)
            // An editor belongs to the app when its multi-app home folder path matches the app
            // folder's, so any open file under that folder counts. Each editor is cast to
            // EditorImpl to read its file.
            val editors: List<Editor> = allOpenedEditors.toList().filter { editor ->
                FileUtils.getMultiAppHomeFolderPath(project.basePath, (editor as EditorImpl).virtualFile.url) ==
                    FileUtils.getMultiAppHomeFolderPath(project.basePath, applicationFolder.url)
            }
            var editor = if (editors.isEmpty()) launchEditor(project, appId) else editors.first()
            // The wrapper map is keyed by this project-relative URI, and pollForEditor and
            // getEditorManager look it up with the same value.
            val appHomeUrl = FileUtils.projectToUri(project, applicationFolder.url)
            if (editor != null) {
                // An editor that is already open still goes through the poll, because its server
                // may still be starting.
                if (!pollForEditor(appHomeUrl)) {
                    throw Exception("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                }
            } else {
                throw Exception("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
            }
            val languageWrappers = IntellijLanguageClient.getProjectToLanguageWrappers()[appHomeUrl]
                ?: setOf()
            if (languageWrappers.isNotEmpty()) {
                // Only the first wrapper for the app is used, even when several are registered.
                return getEditorManager(languageWrappers.first(), appHomeUrl)
            } else {
                throw Exception("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
            }
        } catch (e: Exception) {
            throw e
        }
    }

    private fun pollForEditor(appHomeUrl: String): Boolean {
        // The condition is checked at most three times with two 5-second sleeps in between, so a
        // server that never starts costs about 10 seconds before false is returned.
        val maxRetry = 2 // Total wait time < 15 seconds. Tune this to change max wait time.
        var currentRetry = 0
        while (!isServerInitialized(appHomeUrl)) {
            if (currentRetry >= maxRetry) {
                logger.error("Unexpected timeout occurred while waiting for language server to spin up...")
                logger.error("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                return false
            }
            currentRetry++
            logger.info("Waiting for language server to spin up...")
            Thread.sleep(5000)
        }
        return true
    }

    //This mimics the steps necessary to start the workday language server via the lsp4intellij library
    private fun launchEditor(project: Project, appId: String): Editor? {
        logger.info("No editors found, launching an editor to initialize language server...")
        val fileEditorManager = FileEditorManager.getInstance(project)
        ///find the app dir for this application
        val appDir = virtualFileLocator.findAppFolder(project, appId)
        if (appDir != null) {
            val amdFile = virtualFileLocator.findAmdFile(appDir, appId)
            if (amdFile != null) {
                // The AMD file is opened without taking focus. editorOpened then lets lsp4intellij
                // connect that editor to a language server.
                val editor = fileEditorManager.openTextEditor(OpenFileDescriptor(project, amdFile), false)
                if (editor != null) {
                    IntellijLanguageClient.editorOpened(editor)
                    ///wait until the server capabilities for the app are initialized
                    val appPath = FileUtils.getMultiAppHomeFolderPath(project.basePath, appDir.url)
                    // Server capabilities are keyed by the encoded app path, not by the URI used
                    // for the wrapper map.
                    val appEncodedPath = FileUtils.encodePath(appPath)
                        ?: throw Exception("There was an error determining the app directory for validation.")
                    // Allows up to four 3-second sleeps, about 12 seconds, before giving up with
                    // an exception.
                    var maxRetry = 4
                    var currentRetry = 0
                    while (IntellijLanguageClient.getServerCapabilities()[appEncodedPath] == null) {
                        if (currentRetry >= maxRetry) {
                            logger.error("Unexpected timeout occurred while waiting for language server to spin up...")
                            logger.error("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                            throw Exception("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                        }
                        currentRetry++
                        logger.info("Waiting for language server to spin up and server caps to be initialized...")
                        Thread.sleep(3000)
                    }
                    //Restart the daemon after opening a new editor
                    DaemonCodeAnalyzer.getInstance(project).restart()
                    return editor
                } else {
                    logger.error("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                    throw Exception("There were no available editors in Intellij for Language Server detected, try restarting your IntelliJ project or contact Workday.")
                }
            } else {
                throw Exception("There was an error finding the AMD file. Check the app file structure.")
            }
        }
        // Reached only when no app folder is found, since every branch inside the if returns or
        // throws.
        throw Exception("There was an error finding the app folder. Check the app file structure.")
    }

    private fun isServerInitialized(appHomeUrl: String): Boolean {
        val wrappers = IntellijLanguageClient.getProjectToLanguageWrappers()[appHomeUrl]
            ?: setOf()
        // A URI with no wrappers yet gives an empty set and so false, which keeps the poll
        // waiting.
        return wrappers.any { wrapper -> wrapper.status == ServerStatus.INITIALIZED }
    }

    private fun getEditorManager(wrapper: LanguageServerWrapper, fileUrl: String): EditorEventManager {
        val editorManagersForApp = wrapper.getEditorManagersForApp(fileUrl)
        // first() throws NoSuchElementException when the wrapper has no editor managers for this
        // URL.
        return editorManagersForApp.first()
    }
}
