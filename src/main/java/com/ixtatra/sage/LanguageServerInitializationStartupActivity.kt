/*
 * At project startup, when any module has type "WCP_MODULE_TYPE", creates a
 * SageLanguageServerPluginManager and calls its initialize() inside a background task with a
 * progress title. Because the activity is DumbAware, it may also run while indexing is in
 * progress.
 */
package com.ixtatra.sage

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.ixtatra.sage.lsp.SageLanguageServerPluginManager

class LanguageServerInitializationStartupActivity : StartupActivity, DumbAware {
  private val LOGGER = Logger.getInstance(LanguageServerInitializationStartupActivity::class.java)

  override fun runActivity(project: Project) {
    if (ModuleManager.getInstance(project).modules.filter {
        it.moduleTypeName == "WCP_MODULE_TYPE"
      }.isNotEmpty()) {
      // A Backgroundable task runs initialize() off the calling thread, so the installation check
      // does not hold up project opening.
      ProgressManager.getInstance().run(object : Task.Backgroundable(
          project,
          "Checking Language Server Installation..."
      ) {
        override fun run(indicator: ProgressIndicator) {
          val sageLanguageServerPluginManager = SageLanguageServerPluginManager()
          sageLanguageServerPluginManager.initialize()
        }
      })
    }
  }
}
