// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.VirtualFileManager (VFS events on the application bus).
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.Topic;
import java.util.List;

public class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("VFS changes", BulkFileListener.class);
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() { return INSTANCE; }

  public void syncRefresh() {}

  /** postAction runs on the EDT after the (no-op) refresh. */
  public void asyncRefresh(Runnable postAction) {
    if (postAction != null) ApplicationManager.getApplication().invokeLater(postAction);
  }

  void fireAfter(List<? extends VFileEvent> events) {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(VFS_CHANGES).after(events);
  }
}
