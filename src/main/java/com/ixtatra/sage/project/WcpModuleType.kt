/*
 * Registers a module type under the id WCP_MODULE_TYPE and supplies its icon, name, description
 * and the builder the IDE uses to create such modules. getInstance looks the registered type up by
 * that id and casts it, throwing if the id is unregistered or belongs to another class.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.ModuleTypeManager

import icons.SageIcons

import javax.swing.Icon

class WcpModuleType: ModuleType<WcpModuleBuilder>(ID) {
    companion object {
        const val ID = "WCP_MODULE_TYPE"
        fun getInstance(): WcpModuleType {
            return ModuleTypeManager.getInstance().findByID(ID) as WcpModuleType
        }
    }

    override fun getNodeIcon(isOpened: Boolean): Icon = SageIcons.APP_ICON

    override fun createModuleBuilder() = WcpModuleBuilder()

    override fun getDescription() = "Creates a skeleton application for a Workday Extend app"

    override fun getName() = "Workday"
}
