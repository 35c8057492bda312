// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;

public class SMTRunnerConsoleProperties {
  private final RunConfiguration configuration;
  private boolean idBasedTestTree;

  /**
   * Keeps only the configuration and drops the framework name and executor, which the platform's
   * properties keep.
   */
  public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
    this.configuration = configuration;
  }

  public RunConfiguration getConfiguration() { return configuration; }

  public SMTestLocator getTestLocator() { return null; }

  public boolean isIdBasedTestTree() { return idBasedTestTree; }

  public void setIdBasedTestTree(boolean idBasedTestTree) { this.idBasedTestTree = idBasedTestTree; }
}
