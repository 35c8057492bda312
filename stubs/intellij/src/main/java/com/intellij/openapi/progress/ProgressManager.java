// Stand-in of the IntelliJ Platform: com.intellij.openapi.progress.ProgressManager (background tasks on pooled threads).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final Logger LOG = Logger.getInstance(ProgressManager.class);

  public static ProgressManager getInstance() { return INSTANCE; }

  /** Runs task.run on a pooled thread; a non-background task runs in the caller's thread. */
  public void run(Task task) {
    Runnable body = () -> {
      System.out.println("[PROGRESS] " + task.getTitle());
      try {
        task.run(new ProgressIndicator(task.getTitle()));
      } catch (RuntimeException e) {
        LOG.error("Task \"" + task.getTitle() + "\" failed", e);
      }
    };
    if (task instanceof Task.Backgroundable) ApplicationManager.getApplication().executeOnPooledThread(body);
    else body.run();
  }
}
