// Stand-in of the IntelliJ Platform: com.intellij.ide.util.projectWizard.WizardContext (state shared by the wizard's steps).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WizardContext {
  private final Project project;
  private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

  /**
   * parentDisposable is dropped; the platform keeps it for getDisposable().
   */
  public WizardContext(Project project, Disposable parentDisposable) {
    this.project = project;
  }

  public Project getProject() { return project; }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) { return (T) userData.get(key); }

  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key); else userData.put(key, value);
  }
}
