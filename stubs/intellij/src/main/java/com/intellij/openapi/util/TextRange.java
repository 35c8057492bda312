// Stand-in of the IntelliJ Platform: a range of offsets in a text.
package com.intellij.openapi.util;

public class TextRange {
  private final int start;
  private final int end;

  public TextRange(int start, int end) { this.start = start; this.end = end; }

  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
}
