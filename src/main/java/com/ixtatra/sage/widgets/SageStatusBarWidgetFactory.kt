/*
 * Gives the IDE's status bar the Sage widget under SageStatusBar.ID, with a new SageStatusBar made
 * for each project that asks.
 */
package com.ixtatra.sage.widgets

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

/**
 * Registers the Sage status-bar widget: one SageStatusBar per project.
 */
class SageStatusBarWidgetFactory : StatusBarWidgetFactory {
    override fun getId(): String = SageStatusBar.ID

    override fun getDisplayName(): String = "Sage"

    override fun createWidget(project: Project): StatusBarWidget = SageStatusBar(project)
}
