/*
 * Opens the IDE settings dialog for the current project on the plugin manager page, where plugin
 * updates are handled; the base action receives "UpdatePlugin" as its metric name and an error
 * title.
 */
package com.ixtatra.sage.actions

import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

class UpdatePluginAction : BaseSageAction("Update Plugin") {

    override fun getMetricActionName(): String {
        return "UpdatePlugin"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, PluginManagerConfigurable::class.java)
    }

    override fun getActionErrorTitle(): String {
        return "Update Workday Extend Plugin"
    }
}
