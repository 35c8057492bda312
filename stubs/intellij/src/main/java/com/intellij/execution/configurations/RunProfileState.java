// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.RunProfileState.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

/**
 * Declares no ExecutionException here, unlike the platform's execute.
 */
public interface RunProfileState {
  ExecutionResult execute(Executor executor, ProgramRunner<?> runner);
}
