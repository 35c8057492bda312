// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent (file, already moved, under newParent).
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile file;
  private final VirtualFile oldParent;
  private final VirtualFile newParent;

  public VFileMoveEvent(VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
    this.file = file;
    this.oldParent = oldParent;
    this.newParent = newParent;
  }

  @Override public VirtualFile getFile() { return file; }
  public VirtualFile getOldParent() { return oldParent; }
  public VirtualFile getNewParent() { return newParent; }

  @Override public String toString() { return "VfsEvent[move " + file + " from " + oldParent + " to " + newParent + "]"; }
}
