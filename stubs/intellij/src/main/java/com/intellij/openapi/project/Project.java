// Stand-in of the IntelliJ Platform: com.intellij.openapi.project.Project.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

public interface Project {
  String getName();
  String getBasePath();
  VirtualFile getBaseDir();
  MessageBus getMessageBus();
}
