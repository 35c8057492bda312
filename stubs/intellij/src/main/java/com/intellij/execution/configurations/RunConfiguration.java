// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.RunConfiguration.
package com.intellij.execution.configurations;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration {
  String getName();

  Project getProject();

  ConfigurationFactory getFactory();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /**
   * Unlike the platform's getState, this one declares no ExecutionException.
   */
  RunProfileState getState(Executor executor, ExecutionEnvironment environment);
}
