// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.newvfs.events.VFileEvent.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  public abstract VirtualFile getFile();
}
