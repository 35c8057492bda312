// Stand-in of the IntelliJ Platform: com.intellij.ide.util.projectWizard.SettingsStep (the name/location page, extendable by the module builder).
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public interface SettingsStep {
  void addSettingsComponent(JComponent component);

  ModuleNameLocationSettings getModuleNameLocationSettings();
}
