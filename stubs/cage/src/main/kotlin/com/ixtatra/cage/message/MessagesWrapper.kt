// Stand-in of the maker's cage library: tells whether dialogs must be answered without a screen.
package com.ixtatra.cage.message

import com.intellij.openapi.application.ApplicationManager
import java.awt.GraphicsEnvironment

object MessagesWrapper {
    @get:JvmName("isApplicationInUnitTestOrHeadlessProperty")
    val isApplicationInUnitTestOrHeadless: Boolean
        get() = isApplicationInUnitTestOrHeadless()

    fun isApplicationInUnitTestOrHeadless(): Boolean {
        val application = ApplicationManager.getApplication() ?: return GraphicsEnvironment.isHeadless()
        return application.isUnitTestMode || application.isHeadlessEnvironment
    }
}
