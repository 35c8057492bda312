// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.LocatableConfiguration.
package com.intellij.execution.configurations;

public interface LocatableConfiguration extends RunConfiguration {
  boolean isGeneratedName();
}
