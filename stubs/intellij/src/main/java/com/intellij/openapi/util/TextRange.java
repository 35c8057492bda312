// Stand-in of the IntelliJ Platform: a range of offsets in a text.
package com.intellij.openapi.util;

public class TextRange {
  private final int start;
  private final int end;

  /**
   * Unlike the platform's TextRange, this stub does not check that 0 ≤ start ≤ end.
   */
  public TextRange(int start, int end) { this.start = start; this.end = end; }

  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
  public int getLength() { return end - start; }
  public boolean contains(int offset) { return start <= offset && offset < end; }

  @Override public boolean equals(Object o) { return o instanceof TextRange r && r.start == start && r.end == end; }
  @Override public int hashCode() { return start * 31 + end; }
  @Override public String toString() { return "(" + start + "," + end + ")"; }
}
