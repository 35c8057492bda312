/*
 * At project startup, subscribes AttributesVfsListener to virtual file system changes on the
 * project's message bus. Then, only for projects with a "WCP_MODULE_TYPE" module, loads schemas
 * through SageSchemaGenerator inside a write action.
 */
package com.ixtatra.sage

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFileManager
import com.ixtatra.sage.project.SageSchemaGenerator

class UpdateSchemasStartupActivity : StartupActivity {

  override fun runActivity(project: Project) {
    val connection = project.messageBus.connect()
    connection.subscribe(VirtualFileManager.VFS_CHANGES, AttributesVfsListener())
    updateSchemas(project)
  }

  private fun updateSchemas(project: Project) {
    if (ModuleManager.getInstance(project).modules.filter {
        it.moduleTypeName == "WCP_MODULE_TYPE"
      }.isNotEmpty()) {
      // loadSchemas runs under the write lock, so it can change files or documents while it builds
      // the schemas.
      ApplicationManager.getApplication().runWriteAction(Computable {
        val schemaGenerator = SageSchemaGenerator()
        schemaGenerator.loadSchemas(project)
      })
    }
  }
}
