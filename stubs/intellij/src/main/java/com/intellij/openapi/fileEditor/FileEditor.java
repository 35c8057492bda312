// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileEditor.FileEditor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();
  JComponent getPreferredFocusedComponent();
  String getName();
  boolean isValid();
  boolean isModified();

  default VirtualFile getFile() { return null; }
}
