// Stand-in of the IntelliJ Platform: com.intellij.openapi.options.SettingsEditor (a form editing settings of type T).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<T> {
  private JComponent component;

  protected abstract JComponent createEditor();
  protected abstract void resetEditorFrom(T settings);
  protected abstract void applyEditorTo(T settings) throws ConfigurationException;

  public final JComponent getComponent() {
    if (component == null) component = createEditor();
    return component;
  }

  public final void resetFrom(T settings) {
    getComponent();
    resetEditorFrom(settings);
  }

  public final void applyTo(T settings) throws ConfigurationException {
    getComponent();
    applyEditorTo(settings);
  }
}
