// Stand-in of the IntelliJ Platform: com.intellij.openapi.projectRoots.ProjectJdkTable (the JDK this host runs on).
package com.intellij.openapi.projectRoots;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();

  public static ProjectJdkTable getInstance() { return INSTANCE; }

  public Sdk[] getAllJdks() {
    // One entry, the running JVM, not the configured JDK list.
    String home = System.getProperty("java.home"), name = "JDK " + System.getProperty("java.specification.version");
    return new Sdk[]{new Sdk() {
      public String getName() { return name; }
      public String getHomePath() { return home; }
      public String toString() { return name + " (" + home + ")"; }
    }};
  }
}
