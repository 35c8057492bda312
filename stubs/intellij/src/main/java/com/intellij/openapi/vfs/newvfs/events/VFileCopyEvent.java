// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent (file copied into newParent).
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile file;
  private final VirtualFile newParent;
  private final String newChildName;

  public VFileCopyEvent(VirtualFile file, VirtualFile newParent, String newChildName) {
    this.file = file;
    this.newParent = newParent;
    this.newChildName = newChildName;
  }

  @Override public VirtualFile getFile() { return file; }
  public VirtualFile getNewParent() { return newParent; }
  /**
   * This stub skips the platform's check that newParent is still valid, which gives null when it
   * is not.
   */
  public VirtualFile findCreatedFile() { return newParent.findChild(newChildName); }

  @Override public String toString() { return "VfsEvent[copy " + file + " to " + newParent + " as " + newChildName + "]"; }
}
