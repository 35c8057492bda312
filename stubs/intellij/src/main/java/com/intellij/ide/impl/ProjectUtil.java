// Stand-in of the IntelliJ Platform: com.intellij.ide.impl.ProjectUtil (project window focus).
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

public final class ProjectUtil {
  private ProjectUtil() {}

  public static void focusProjectWindow(Project project, boolean stealFocus) {
    System.out.println("[FOCUS] " + project.getName());
    if (GraphicsEnvironment.isHeadless()) return;
    // Raises every visible frame, not just the project's window.
    for (Frame frame : Frame.getFrames()) {
      if (frame.isVisible()) {
        frame.toFront();
        if (stealFocus) frame.requestFocus();
      }
    }
  }
}
