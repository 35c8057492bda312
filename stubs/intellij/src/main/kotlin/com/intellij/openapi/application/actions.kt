// Stand-in of the IntelliJ Platform: the Kotlin top-level function com.intellij.openapi.application.runWriteAction.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

inline fun <T> runWriteAction(crossinline runnable: () -> T): T =
    ApplicationManager.getApplication().runWriteAction(Computable { runnable() })
