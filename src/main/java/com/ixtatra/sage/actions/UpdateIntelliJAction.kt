/*
 * Opens the IDE settings dialog for the current project on the update-settings page; the base
 * action receives "UpdateIntelliJ" as its metric name and "Update IntelliJ" as its error title.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.UpdateSettingsConfigurable

class UpdateIntelliJAction : BaseSageAction("Update IntelliJ") {

    override fun getMetricActionName(): String {
        return "UpdateIntelliJ"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, UpdateSettingsConfigurable::class.java)
    }

    override fun getActionErrorTitle(): String {
        return "Update IntelliJ"
    }
}
