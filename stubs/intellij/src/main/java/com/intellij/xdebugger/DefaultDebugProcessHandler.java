// Stand-in of the IntelliJ Platform: com.intellij.xdebugger.DefaultDebugProcessHandler (a process handler with no real process).
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;

public class DefaultDebugProcessHandler extends ProcessHandler {
  @Override
  protected void destroyProcessImpl() {
  }
}
