// Stand-in of the IntelliJ Platform: com.intellij.execution.runners.ProgramRunner (starts a run profile state and attaches its console).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;

public interface ProgramRunner<S> {
  ProgramRunner<Object> DEFAULT = env -> {
    RunProfileState state = env.getRunProfile().getState(env.getExecutor(), env);
    ExecutionResult result = state.execute(env.getExecutor(), env.getRunner());
    if (result != null) result.getProcessHandler().startNotify();
    return result;
  };

  ExecutionResult execute(ExecutionEnvironment environment) throws Exception;
}
