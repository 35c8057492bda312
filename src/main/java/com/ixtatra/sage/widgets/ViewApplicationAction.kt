/*
 * Backs a "View App" dialog button: on click it records a usage metric, then opens appUrl in the
 * system browser. It implements Action by hand. Properties live in a plain map and listener
 * registration is ignored, so putValue and setEnabled changes are never broadcast. It starts
 * disabled.
 */
package com.ixtatra.sage.widgets

import com.intellij.openapi.components.ServiceManager
import com.ixtatra.cage.telemetry.MetricsService
import com.ixtatra.sage.auth.SessionProfileManager
import java.awt.Desktop
import java.awt.event.ActionEvent
import java.beans.PropertyChangeListener
import java.net.URI
import javax.swing.Action

class ViewApplicationAction(private val appUrl: String?, private val appId: String, private val sageMetricsService: MetricsService = ServiceManager.getService(MetricsService::class.java)) : Action {
    private val propertyMap: MutableMap<String, Any> = HashMap()
    private var enabled = false

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun actionPerformed(e: ActionEvent) {
        // The metric is recorded before the URL is parsed, so a click still counts even if
        // URI.create then throws on a malformed appUrl.
        sageMetricsService.recordUsage("ViewApp", "DialogButton", appId, SessionProfileManager.getOrgIdFromSession())
        val uri = URI.create(appUrl)
        Desktop.getDesktop().browse(uri)
    }

    override fun addPropertyChangeListener(listener: PropertyChangeListener?) {}
    override fun putValue(key: String, value: Any) {
        propertyMap[key] = value
    }

    override fun getValue(key: String): Any? {
        return propertyMap[key]
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener?) {}

    init {
        // Sets the button label.
        propertyMap[Action.NAME] = "View App"
    }
}
