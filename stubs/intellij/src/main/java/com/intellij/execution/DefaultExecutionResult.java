// Stand-in of the IntelliJ Platform: com.intellij.execution.DefaultExecutionResult.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole console;
  private final ProcessHandler processHandler;

  /**
   * Unlike the platform's class, this keeps no actions alongside the console and the process
   * handler.
   */
  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler) {
    this.console = console;
    this.processHandler = processHandler;
  }

  @Override
  public ExecutionConsole getExecutionConsole() { return console; }

  @Override
  public ProcessHandler getProcessHandler() { return processHandler; }
}
