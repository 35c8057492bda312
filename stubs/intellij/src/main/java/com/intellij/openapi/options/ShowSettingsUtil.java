// Stand-in of the IntelliJ Platform: com.intellij.openapi.options.ShowSettingsUtil (the host has no settings dialog; it
// prints which page would open).
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return INSTANCE; }

  public void showSettingsDialog(Project project, Class<?> configurableClass) { show(configurableClass.getSimpleName()); }

  public void showSettingsDialog(Project project, String nameToSelect) { show(nameToSelect); }

  private static void show(String page) { System.out.println("[SETTINGS] would open settings page: " + page); }
}
