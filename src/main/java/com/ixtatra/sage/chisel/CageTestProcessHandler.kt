/*
 * A debug process handler that prints an initialization line to standard output as soon as it is
 * constructed.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.xdebugger.DefaultDebugProcessHandler

class CageTestProcessHandler : DefaultDebugProcessHandler() {
    init {
        notifyTextAvailable("Initializing Test Process Handler\n", ProcessOutputTypes.STDOUT)
    }
}
