/*
 * Gives the sage lib folder inside the IDE plugins directory.
 */
package com.ixtatra.sage.lsp

import com.intellij.openapi.application.PathManager

object PluginPathManager {

    val sageLibraryPath: String
        get() = PathManager.getPluginsPath() + "/sage/lib/"

}
