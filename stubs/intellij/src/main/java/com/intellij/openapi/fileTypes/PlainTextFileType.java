// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileTypes.PlainTextFileType (files of no registered type).
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class PlainTextFileType implements FileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {}

  @Override public String getName() { return "PLAIN_TEXT"; }
  @Override public String getDescription() { return "Text"; }
  @Override public String getDefaultExtension() { return "txt"; }
  /**
   * No icon here, unlike the platform's plain text type.
   */
  @Override public Icon getIcon() { return null; }
  @Override public String toString() { return getName(); }
}
