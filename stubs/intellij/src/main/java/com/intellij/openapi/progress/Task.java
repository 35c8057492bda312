// Stand-in of the IntelliJ Platform: com.intellij.openapi.progress.Task.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  private final Project project;
  private final String title;

  protected Task(Project project, String title) { this.project = project; this.title = title; }

  public String getTitle() { return title; }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title) { super(project, title); }
  }

  /** A task the caller waits for: run in the caller's thread. */
  public abstract static class Modal extends Task {
    protected Modal(Project project, String title, boolean canBeCancelled) { super(project, title); }
  }
}
