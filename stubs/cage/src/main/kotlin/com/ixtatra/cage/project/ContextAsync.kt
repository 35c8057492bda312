// Stand-in of the maker's cage library: the top-level function com.ixtatra.cage.project.getContextAsync.
package com.ixtatra.cage.project

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import java.util.concurrent.TimeUnit

/** The data context of the focused component, waited for up to five seconds. */
fun getContextAsync(dataManager: DataManager): DataContext? = dataManager.dataContextFromFocusAsync.get(5, TimeUnit.SECONDS)
