/*
 * IDE action that opens the developer-site login in the browser through SageLogin.login. It is
 * shown only while AccessTokenManager reports the developer token as expired.
 */
package com.ixtatra.sage.auth

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.actions.BaseSageAction

class SageLoginAction : BaseSageAction("Log in to Workday Extend") {

  private val sageLogin = SageLogin()

  override fun getMetricActionName(): String =
    "ExtendLogin"

  override fun executeAction(actionEvent: AnActionEvent, project: Project) {
    sageLogin.login()
  }

  override fun getActionErrorTitle(): String =
    "Login Failed"

  override fun update(actionEvent: AnActionEvent) {
    val presentation = actionEvent.presentation
    // Once a valid developer token exists, the action is hidden until that token expires.
    presentation.isVisible = AccessTokenManager.isDeveloperAccessTokenExpired()
  }
}
