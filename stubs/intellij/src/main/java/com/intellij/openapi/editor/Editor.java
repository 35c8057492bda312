// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.Editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;

public interface Editor {
  Document getDocument();
  Project getProject();
  JComponent getComponent();
}
