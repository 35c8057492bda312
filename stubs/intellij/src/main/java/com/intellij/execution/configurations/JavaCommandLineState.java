// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.JavaCommandLineState.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class JavaCommandLineState implements RunProfileState {
  /**
   * The environment is ignored here, while the platform's class keeps it.
   */
  protected JavaCommandLineState(ExecutionEnvironment environment) {
  }

  protected abstract JavaParameters createJavaParameters();
}
