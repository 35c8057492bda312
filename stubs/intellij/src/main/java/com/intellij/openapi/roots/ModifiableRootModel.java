// Stand-in of the IntelliJ Platform: com.intellij.openapi.roots.ModifiableRootModel (the roots of a module being set up).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public interface ModifiableRootModel {
  Module getModule();

  default Project getProject() { return getModule().getProject(); }

  static ModifiableRootModel of(Module module) { return () -> module; }
}
