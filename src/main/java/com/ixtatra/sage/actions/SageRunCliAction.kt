/*
 * Wraps the inherited action that opens the CLI, so each invocation records an "OpenCLI" usage
 * metric tagged with the event's place before handing off to the parent.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.ServiceManager
import com.ixtatra.cage.actions.system.RunCliAction
import com.ixtatra.cage.telemetry.MetricsService

class SageRunCliAction : RunCliAction() {

    private val metricsService: MetricsService = ServiceManager.getService(MetricsService::class.java)

    override fun actionPerformed(actionEvent: AnActionEvent) {
        // Recording happens before super, so usage is counted even when the parent action then
        // fails.
        metricsService.recordUsage("OpenCLI", actionEvent.place)
        super.actionPerformed(actionEvent)
    }
}
