// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleUtilCore.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleUtilCore {
  private ModuleUtilCore() {}

  /** The module whose content root (the .iml folder) is file or holds it; the innermost one when nested. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null) return null;
    Module best = null;
    int bestLength = -1;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      VirtualFile dir = module.getModuleDir();
      if (dir == null) continue;
      String root = dir.getPath(), path = file.getPath();
      if ((path.equals(root) || path.startsWith(root + "/")) && root.length() > bestLength) {
        best = module;
        bestLength = root.length();
      }
    }
    return best;
  }
}
