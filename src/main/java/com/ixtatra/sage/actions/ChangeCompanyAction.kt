/*
 * Lets the user switch the active company after the inherited login gate. executeAction clears the
 * current session first and then opens the org selector for the project. update hides the action
 * for single-org users and puts the current company name in its label when a session exists.
 */
package com.ixtatra.sage.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.ixtatra.sage.auth.OrgSelector
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.module.SageInjector

/**
 * Presents a dialogue to change the company. Visible as long as the current user is not a single org user.
 */
class ChangeCompanyAction : BaseSageAuthenticatedAction("Change Company") {

    private val orgSelector: OrgSelector = SageInjector.getInstance(OrgSelector::class.java)

    override fun login(){
        sageLogin.login()
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // Clearing the session before the selector opens makes the selector start a new org
        // session.
        SessionProfileManager.resetSession()
        orgSelector.instantiateOrgSession(project, "Select a Company", ModalityState.defaultModalityState())
    }

    override fun getActionErrorTitle(): String =
        "Couldn't Change Company"

    override fun getMetricActionName() = "ChangeCompany"

    /**
     * The organization name is read only when isSessionInitialized is true; otherwise the plain
     * label is shown.
     */
    override fun update(actionEvent: AnActionEvent) {
        val presentation = actionEvent.presentation
        presentation.isVisible = !SessionProfileManager.getIsSingleOrgUser()
        if (SessionProfileManager.isSessionInitialized()){
            presentation.text = "Change Company: " + SessionProfileManager.getSession().organization.name
        } else {
            presentation.text = "Change Company"
        }
    }
}
