// Stand-in of the IntelliJ Platform: com.intellij.openapi.startup.StartupActivity (run once when a project opens).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);
}
