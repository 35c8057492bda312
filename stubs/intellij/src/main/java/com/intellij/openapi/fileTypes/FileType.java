// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileTypes.FileType.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();
  String getDescription();
  String getDefaultExtension();
  Icon getIcon();

  default String getDisplayName() { return getName(); }
}
