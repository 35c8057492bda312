// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.Document.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

public interface Document {
  String getText();
  int getTextLength();
  /** Replaces start..end; refused (and reported to the read-only fragment handler) when it touches a guarded block. */
  void replaceString(int start, int end, String text);
  boolean isWritable();
  void setReadOnly(boolean readOnly);
  /** Adds a guarded block over start..end; each call adds another one. */
  TextRange createGuardedBlock(int start, int end);
  /** A guarded block that overlaps start..end (an insertion at start == end: strictly inside it), or null. */
  TextRange getRangeGuard(int start, int end);
}
