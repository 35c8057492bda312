// Stand-in of the IntelliJ Platform: com.intellij.execution.ui.ConsoleViewContentType (kinds of console text).
package com.intellij.execution.ui;

/**
 * Has only five kinds, where the platform also defines others such as SYSTEM_OUTPUT and
 * USER_INPUT.
 */
public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT");
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT");
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");
  private final String name;

  private ConsoleViewContentType(String name) { this.name = name; }

  @Override
  public String toString() { return name; }
}
