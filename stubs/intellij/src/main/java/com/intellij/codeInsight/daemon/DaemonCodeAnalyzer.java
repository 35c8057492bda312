// Stand-in of the IntelliJ Platform: com.intellij.codeInsight.daemon.DaemonCodeAnalyzer (re-runs highlighting of open files).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class DaemonCodeAnalyzer {
  private static final Map<Project, DaemonCodeAnalyzer> INSTANCES = new ConcurrentHashMap<>();
  /** Runs the highlighting passes (annotators) of the project's open files; set by the launcher. */
  public static volatile Consumer<Project> highlighter = p -> {};
  private final Project project;

  private DaemonCodeAnalyzer(Project project) { this.project = project; }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, DaemonCodeAnalyzer::new);
  }

  public void restart() {
    highlighter.accept(project);
  }
}
