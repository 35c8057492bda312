// Stand-in of the IntelliJ Platform: a project opened on a folder; its message bus is a child of the application's.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import java.io.File;

public class ProjectImpl implements Project {
  private final File dir;
  private final MessageBus messageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());

  public ProjectImpl(File dir) { this.dir = dir.getAbsoluteFile().toPath().normalize().toFile(); }

  /**
   * Always the folder name; the platform can take the name from the project's stored settings.
   */
  @Override public String getName() { return dir.getName(); }
  @Override public String getBasePath() { return dir.getPath().replace(File.separatorChar, '/'); }
  @Override public VirtualFile getBaseDir() { return LocalFileSystem.getInstance().findFileByIoFile(dir); }
  @Override public MessageBus getMessageBus() { return messageBus; }

  @Override public String toString() { return "Project(" + getName() + ", " + getBasePath() + ")"; }
}
