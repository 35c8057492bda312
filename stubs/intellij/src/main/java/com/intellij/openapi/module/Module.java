// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.Module (a <name>.iml file whose folder is the content root).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface Module {
  String getName();
  String getModuleTypeName();
  Project getProject();
  /** The module's content root: the folder holding its .iml file. */
  VirtualFile getModuleDir();
}
