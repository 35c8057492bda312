// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleType (T = the module builder it makes).
package com.intellij.openapi.module;

import javax.swing.Icon;

public abstract class ModuleType<T> {
  private final String id;

  protected ModuleType(String id) { this.id = id; }

  public final String getId() { return id; }

  public abstract T createModuleBuilder();
  public abstract String getName();
  public abstract String getDescription();
  public abstract Icon getNodeIcon(boolean isOpened);

  @Override public String toString() { return id; }
}
