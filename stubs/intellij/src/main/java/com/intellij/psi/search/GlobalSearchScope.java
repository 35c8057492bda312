// Stand-in of the IntelliJ Platform: com.intellij.psi.search.GlobalSearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope {
  public abstract boolean contains(VirtualFile file);

  /** All files of the project folder. */
  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope() {
      @Override public boolean contains(VirtualFile file) {
        String base = project.getBasePath();
        // Unlike IntelliJ's allScope, only files under the project base path match, and no library
        // files.
        return base != null && (file.getPath().equals(base) || file.getPath().startsWith(base + "/"));
      }
    };
  }
}
