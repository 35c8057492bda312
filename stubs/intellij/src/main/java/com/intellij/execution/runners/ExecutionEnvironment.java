// Stand-in of the IntelliJ Platform: com.intellij.execution.runners.ExecutionEnvironment (what is run, how and where).
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Executor executor;
  private final ProgramRunner<?> runner;
  private final RunConfiguration runProfile;
  private final Project project;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunConfiguration runProfile, Project project) {
    this.executor = executor;
    this.runner = runner;
    this.runProfile = runProfile;
    this.project = project;
  }

  public Executor getExecutor() { return executor; }

  public ProgramRunner<?> getRunner() { return runner; }

  /**
   * Typed RunConfiguration here, where the platform returns the broader RunProfile.
   */
  public RunConfiguration getRunProfile() { return runProfile; }

  public Project getProject() { return project; }
}
