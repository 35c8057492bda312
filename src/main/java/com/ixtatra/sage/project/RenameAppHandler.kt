/*
 * Renames a local app folder's reference ID from the IDE's rename action when the selected file is
 * a folder whose name has no underscore and which holds an appManifest.json child. The
 * editor-based invoke forwards to the element-based one, which checks availability again. It then
 * either renames through SageApplicationFileOrganizer and restarts all language servers, or, if
 * the developer access token has expired, offers a login dialog.
 */
package com.ixtatra.sage.project

import com.intellij.ide.TitledHandler
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenameHandler
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.auth.SageLogin
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.widgets.SageDialogCreator
import icons.SageIcons
import org.wso2.lsp4intellij.IntellijLanguageClient

class RenameAppHandler : RenameHandler, TitledHandler {

  /**
   * Taken from SageInjector once per handler instance and reused for every rename.
   */
  private val sageApplicationFileOrganizer =
      SageInjector.getInstance(SageApplicationFileOrganizer::class.java)

  override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
    val app = dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
    // For example, a folder named "myApp" that holds appManifest.json passes, while "myApp_x" is
    // rejected because of its underscore.
    return app != null && !app.name.contains("_") && app.children.any { it.name == "appManifest.json" }
  }

  override fun invoke(
      project: Project,
      editor: Editor?, file: PsiFile?,
      dataContext: DataContext?
  ) {
    invoke(project, PsiElement.EMPTY_ARRAY, dataContext)
  }

  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
    if (dataContext != null && isAvailableOnDataContext(dataContext)) {
      val appFolder = dataContext.getData(PlatformDataKeys.VIRTUAL_FILE) ?: return
      if (!AccessTokenManager.isDeveloperAccessTokenExpired()) {
        sageApplicationFileOrganizer.renameLocalAppDir(project, appFolder)
        // The servers restart even when the developer cancels the reference ID prompt, because
        // renameLocalAppDir returns nothing to tell the two cases apart.
        IntellijLanguageClient.restartAllLanguageServers()
      } else {
        val cancelButton = Messages.getCancelButton()
        val result = SageDialogCreator.showOkCancelDialogWithCustomText(
            "Log in to Workday Extend to continue",
            "Log in to Workday Extend", arrayOf("Log In", cancelButton), SageIcons.APP_ICON_64
        )
        // Only the "Log In" choice starts a login, and the rename is not retried after it.
        if (result == Messages.OK) {
          SageLogin().login()
        }
      }
    }
  }

  override fun getActionTitle(): String {
    return "Rename App Reference ID"
  }

  override fun isRenaming(dataContext: DataContext): Boolean {
    return isAvailableOnDataContext(dataContext)
  }

}
