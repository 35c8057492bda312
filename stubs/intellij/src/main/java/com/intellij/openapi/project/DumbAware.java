// Stand-in of the IntelliJ Platform: com.intellij.openapi.project.DumbAware (marker: usable while indexing).
package com.intellij.openapi.project;

public interface DumbAware {
}
