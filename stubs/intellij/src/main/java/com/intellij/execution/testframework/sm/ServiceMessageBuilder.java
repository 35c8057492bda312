// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.ServiceMessageBuilder (teamcity-style service message lines).
package com.intellij.execution.testframework.sm;

public class ServiceMessageBuilder {
  private final StringBuilder text;

  public ServiceMessageBuilder(String command) {
    text = new StringBuilder("##teamcity[").append(command);
  }

  public static ServiceMessageBuilder testSuiteStarted(String name) { return new ServiceMessageBuilder("testSuiteStarted").addAttribute("name", name); }
  public static ServiceMessageBuilder testSuiteFinished(String name) { return new ServiceMessageBuilder("testSuiteFinished").addAttribute("name", name); }
  public static ServiceMessageBuilder testStarted(String name) { return new ServiceMessageBuilder("testStarted").addAttribute("name", name); }
  public static ServiceMessageBuilder testFinished(String name) { return new ServiceMessageBuilder("testFinished").addAttribute("name", name); }
  public static ServiceMessageBuilder testFailed(String name) { return new ServiceMessageBuilder("testFailed").addAttribute("name", name); }

  public ServiceMessageBuilder addAttribute(String name, String value) {
    text.append(' ').append(name).append("='").append(escape(value)).append('\'');
    return this;
  }

  /**
   * Escapes only newline, carriage return, quote, bar and brackets, where the platform's escaping
   * also covers the next-line, line-separator and paragraph-separator characters.
   */
  static String escape(String value) {
    if (value == null) return "";
    StringBuilder out = new StringBuilder();
    for (char c : value.toCharArray()) {
      switch (c) {
        case '\n' -> out.append("|n");
        case '\r' -> out.append("|r");
        case '\'' -> out.append("|'");
        case '|' -> out.append("||");
        case '[' -> out.append("|[");
        case ']' -> out.append("|]");
        default -> out.append(c);
      }
    }
    return out.toString();
  }

  @Override
  public String toString() {
    return text + "]";
  }
}
