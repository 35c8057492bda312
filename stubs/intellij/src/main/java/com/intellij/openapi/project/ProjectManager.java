// Stand-in of the IntelliJ Platform: com.intellij.openapi.project.ProjectManager (open projects; opening runs startup activities).
package com.intellij.openapi.project;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupActivity;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private static final Logger LOG = Logger.getInstance(ProjectManager.class);
  private final List<Project> openProjects = new CopyOnWriteArrayList<>();
  private final List<StartupActivity> startupActivities = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() { return INSTANCE; }

  public void registerStartupActivity(StartupActivity activity) { startupActivities.add(activity); }

  public Project[] getOpenProjects() { return openProjects.toArray(new Project[0]); }

  /** Opens (creating the folder when missing) the project on path, then runs every registered startup activity on it. */
  public Project loadAndOpenProject(String path) {
    File dir = new File(path);
    // Unlike the platform, which loads a project that already exists, this stub creates a missing
    // folder and opens it as a new, empty project.
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalArgumentException("Not a folder: " + path);
    Project project = new ProjectImpl(dir);
    openProjects.add(project);
    for (StartupActivity activity : startupActivities) {
      try {
        activity.runActivity(project);
      } catch (RuntimeException e) {
        LOG.error("Startup activity " + activity.getClass().getName() + " failed", e);
      }
    }
    return project;
  }
}
