// Stand-in of the IntelliJ Platform: com.intellij.openapi.wm.StatusBarWidgetFactory (makes a project's status-bar widget).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface StatusBarWidgetFactory {
  String getId();
  String getDisplayName();
  StatusBarWidget createWidget(Project project);
}
