// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.ConfigurationFactory.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) { this.type = type; }

  public ConfigurationType getType() { return type; }

  public abstract RunConfiguration createTemplateConfiguration(Project project);
}
