// Stand-in of the IntelliJ Platform: com.intellij.ide.DataManager (the data context of the focused place; the launcher sets it).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.awt.Component;
import java.util.concurrent.CompletableFuture;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();
  private static volatile DataContext focused;
  private static volatile Project lastProject;

  public static DataManager getInstance() { return INSTANCE; }

  /** Sets what has the focus now: the project and the context of the selected place. */
  public static void setFocus(Project project, DataContext context) {
    lastProject = project;
    focused = context;
  }

  /** The project that had the focus last, else the last opened one. */
  public static Project getLastProject() {
    if (lastProject != null) return lastProject;
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return open.length == 0 ? null : open[open.length - 1];
  }

  public DataContext getDataContext() {
    DataContext context = focused;
    return context != null ? context : SimpleDataContext.getProjectContext(getLastProject());
  }

  public DataContext getDataContext(Component component) {
    return getDataContext();
  }

  public CompletableFuture<DataContext> getDataContextFromFocusAsync() {
    return CompletableFuture.completedFuture(getDataContext());
  }
}
