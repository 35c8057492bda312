// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.RunConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jdom.Element;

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

  /** Reads the settings stored for the configuration when the project is opened. */
  public void readExternal(Element element) {}

  /** Writes the configuration's settings when the project is saved. */
  public void writeExternal(Element element) {}
}
