// Stand-in of the IntelliJ Platform: com.intellij.openapi.application.PathManager (plugins path from idea.plugins.path).
package com.intellij.openapi.application;

import java.io.File;

public final class PathManager {
  private PathManager() {}

  public static String getPluginsPath() {
    String path = System.getProperty("idea.plugins.path", System.getProperty("user.home") + "/.sage-host/plugins");
    return path.endsWith("/") || path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
  }
}
