// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.RunConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase<T> implements RunConfiguration {
  private final Project project;
  private final ConfigurationFactory factory;
  private String name;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    this.project = project;
    this.factory = factory;
    this.name = name;
  }

  @Override
  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  @Override
  public Project getProject() { return project; }

  @Override
  public ConfigurationFactory getFactory() { return factory; }
}
