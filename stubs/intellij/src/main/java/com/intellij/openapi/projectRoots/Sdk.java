// Stand-in of the IntelliJ Platform: com.intellij.openapi.projectRoots.Sdk (a JDK).
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();
  String getHomePath();
}
