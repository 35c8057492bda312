// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.ConfigurationType.
package com.intellij.execution.configurations;

import javax.swing.Icon;

public interface ConfigurationType {
  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();
}
