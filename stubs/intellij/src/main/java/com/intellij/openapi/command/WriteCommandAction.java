// Stand-in of the IntelliJ Platform: com.intellij.openapi.command.WriteCommandAction (an undoable write action; runs at once).
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
  private WriteCommandAction() {}

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      runnable.run();
      return null;
    });
  }
}
