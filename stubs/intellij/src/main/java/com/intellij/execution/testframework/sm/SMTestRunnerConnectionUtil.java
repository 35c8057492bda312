// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil (attaches a test console to a process).
package com.intellij.execution.testframework.sm;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;

public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {}

  /**
   * Only registers the console as a process listener, where the platform also initializes the
   * console view.
   */
  public static SMTRunnerConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler, SMTRunnerConsoleProperties consoleProperties) {
    SMTRunnerConsoleView console = new SMTRunnerConsoleView(testFrameworkName, consoleProperties);
    processHandler.addProcessListener(console);
    return console;
  }
}
