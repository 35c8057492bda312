/*
 * Holds the values the wizard steps collect for a new app in mutable fields, so each step can
 * write its part into one shared instance.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.vfs.VirtualFile

data class WcpModuleModel(
        var appName: String = "",
        var appDescription: String = "",
        var referenceId: String = "",
        var appHubReferenceId: String = "",
        var appHubUuid: String = "",
        var projectSource: ProjectSource = ProjectSource.BLANK,
        var localFileToInstantiate: VirtualFile? = null,
        var templateName: String = "Hello World"
)
