// Stand-in of the IntelliJ Platform: com.intellij.ide.util.projectWizard.ModuleWizardStep (one page of the new-project wizard).
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
  public abstract JComponent getComponent();

  public abstract void updateDataModel();

  public void updateStep() {
  }

  public boolean validate() {
    return true;
  }

  public boolean isStepVisible() {
    return true;
  }
}
