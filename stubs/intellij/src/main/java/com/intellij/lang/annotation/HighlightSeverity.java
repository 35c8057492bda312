// Stand-in of the IntelliJ Platform: com.intellij.lang.annotation.HighlightSeverity.
package com.intellij.lang.annotation;

public class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  private final String name;

  /**
   * The value is dropped, so these severities cannot be ranked against each other as the
   * platform's can.
   */
  public HighlightSeverity(String name, int value) { this.name = name; }

  @Override public String toString() { return name; }
}
