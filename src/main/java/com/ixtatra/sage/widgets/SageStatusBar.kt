package com.ixtatra.sage.widgets

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.ixtatra.cage.AuthenticationListener
import com.ixtatra.cage.AuthenticationNotifier
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.auth.CagePropertiesLoader
import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.cage.module.IconProvider
import com.ixtatra.sage.actions.ChangeCompanyAction
import com.ixtatra.sage.actions.ConfigureHttpProxyAction
import com.ixtatra.sage.actions.OpenTenantAction
import com.ixtatra.sage.actions.SageUpdateCliPathAction
import com.ixtatra.sage.auth.SageLoginAction
import com.ixtatra.sage.auth.SageLoginToTenantAction
import com.ixtatra.sage.auth.SageLogoutAction
import com.ixtatra.sage.auth.SageLogoutOfTenantAction
import com.ixtatra.sage.module.SageInjector

/**
 * Adds a status bar to the bottom of the IDE.
 */
class SageStatusBar(
    project: Project,
) : EditorBasedStatusBarPopup(project, false), AuthenticationListener {
    companion object {
        const val ID: String = "Workday-Extend-Status-Bar"
    }

    private val iconProvider: IconProvider =
        SageInjector.getInstance(IconProvider::class.java)

    /**
     * Registering in init makes every instance listen, including those made by createInstance,
     * until it is disposed. onAuthSuccess then refreshes the displayed text.
     */
    init {
        // Add this class as a listener for future updates
        AuthenticationNotifier.addAppHubAuthenticationListener(this)
    }

    override fun getWidgetState(file: VirtualFile?): WidgetState {
        val region = RegionManager.region
        // With no region set, an empty name is used.
        val regionName = region?.displayName ?: ""

        // Production shows only the region name. Other environments show "<environment> -
        // <region>", or "<environment> " with a trailing space when there is no region.
        val displayText = if (CageEnvironment.isProdEnvironment) {
            regionName
        } else {
            val environment = CagePropertiesLoader.environmentProperty
            val dashLeadingRegionName = if (regionName.isEmpty()) "" else "- $regionName"
            "$environment $dashLeadingRegionName"
        }

        val openAppHubState =
            WidgetState(
                // This is a string that will appear in the popup box when the user hovers over the status bar
                "Access top-level actions of the Workday Extend Plugin here",
                // This is the text that will appear in the status bar
                displayText,
                // Whether the widget's action is enabled
                true,
            )
        openAppHubState.icon = iconProvider.appIcon

        return openAppHubState
    }

    /**
     * This widget's identifier comes from the companion constant.
     */
    override fun ID(): String = ID

    /**
     * Each project gets its own widget instance.
     */
    override fun createInstance(project: Project): StatusBarWidget = SageStatusBar(project)

    override fun onAuthSuccess() {
        update()
    }

    override fun dispose() {
        AuthenticationNotifier.removeAppHubAuthenticationListener(this)
        super.dispose()
    }

    override fun createPopup(context: DataContext): ListPopup {
        val group =
            object : ActionGroup() {
                // The action list is rebuilt each time the children are requested, with
                // authentication actions ahead of the others.
                override fun getChildren(e: AnActionEvent?): Array<AnAction> {
                    return getAuthenticationActions() + getMiscActions()
                }
            }
        // Speed search lets typing filter the list. The final false keeps disabled actions out of
        // the popup.
        return JBPopupFactory.getInstance().createActionGroupPopup(
            "Workday Extend",
            group,
            context,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            false,
        )
    }

    /**
     * Authentication and tenant actions listed first in the popup menu
     */
    private fun getAuthenticationActions(): Array<AnAction> =
        arrayOf(
            SageLoginAction(),
            SageLogoutAction(),
            ChangeCompanyAction(),
            SageLoginToTenantAction(),
            SageLogoutOfTenantAction(),
            OpenTenantAction(),
        )

    /**
     * Other actions listed after the authentication actions in the popup menu
     */
    private fun getMiscActions(): Array<AnAction> =
        arrayOf(
            SageUpdateCliPathAction(),
            ConfigureHttpProxyAction()
        )
}
