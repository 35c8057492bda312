// Stand-in of the maker's cage library: the extension function com.ixtatra.cage.project.getContextAsync.
package com.ixtatra.cage.project

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext

fun DataManager.getContextAsync(): DataContext? = getContextAsync(this)
