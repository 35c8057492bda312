// Stand-in of the IntelliJ Platform: com.intellij.openapi.project.ProjectUtil.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  private ProjectUtil() {}

  public static VirtualFile guessProjectDir(Project project) { return project == null ? null : project.getBaseDir(); }
}
