/*
 * Menu action that opens the IntelliJ version support policy page in the system browser, using the
 * URL from the injected BaseUrlBuilder. Its executeAction makes no tenant token check.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.sage.module.SageInjector
import java.awt.Desktop
import java.net.URI

class RetiredFunctionalityInfoAction : BaseSageAction("More Info") {
    private val baseUrlBuilder: BaseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    override fun getMetricActionName() = "MoreInfo"

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        Desktop.getDesktop().browse(URI(baseUrlBuilder.getIntelliJVersionSupportPolicyUrl()))
    }

    override fun getActionErrorTitle() = "More Info"
}
