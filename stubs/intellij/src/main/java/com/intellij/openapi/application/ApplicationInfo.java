// Stand-in of the IntelliJ Platform: com.intellij.openapi.application.ApplicationInfo (build from system property idea.build).
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

public final class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();

  private ApplicationInfo() {}

  public static ApplicationInfo getInstance() { return INSTANCE; }

  public BuildNumber getBuild() { return BuildNumber.fromString(System.getProperty("idea.build", "IC-233.11799")); }
}
