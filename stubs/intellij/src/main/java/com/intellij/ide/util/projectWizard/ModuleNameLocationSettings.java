// Stand-in of the IntelliJ Platform: com.intellij.ide.util.projectWizard.ModuleNameLocationSettings.
package com.intellij.ide.util.projectWizard;

public interface ModuleNameLocationSettings {
  String getModuleName();

  void setModuleName(String moduleName);
}
