// Stand-in of the maker's cage library: com.ixtatra.cage.actions.system.UpdateCliPathAction.
package com.ixtatra.cage.actions.system

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages

open class UpdateCliPathAction : AnAction("Update CLI Path") {
    override fun actionPerformed(e: AnActionEvent) {
        val path = Messages.showInputDialog(e.project, "Path of the WCP CLI executable:", "Update CLI Path", null, RunCliAction.wcpPath(), null)
            ?.trim()?.ifEmpty { null } ?: return
        RunCliAction.userPathFile.apply { parentFile.mkdirs() }.writeText(path)
    }
}
