// Stand-in of the maker's cage library: com.ixtatra.cage.actions.ApplicationChooser.
package com.ixtatra.cage.actions

import com.intellij.openapi.project.Project
import java.io.File

class ApplicationChooser {
    /** Names of the app folders in the project's `apps` folder, sorted. */
    fun getAppIds(project: Project): Array<String> {
        val apps = File(project.basePath ?: return emptyArray(), "apps")
        return apps.listFiles { f -> f.isDirectory && !f.name.startsWith(".") }?.map { it.name }?.sorted()?.toTypedArray() ?: emptyArray()
    }
}
