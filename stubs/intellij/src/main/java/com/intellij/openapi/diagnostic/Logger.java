// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.Logger (writes to standard error).
package com.intellij.openapi.diagnostic;

public abstract class Logger {
  private final String category;

  protected Logger(String category) { this.category = category; }

  public static Logger getInstance(Class<?> cl) { return getInstance("#" + cl.getName()); }

  public static Logger getInstance(String category) { return new Logger(category) {}; }

  protected void log(String level, String message, Throwable t) {
    System.err.println("[" + level + "] " + category + " - " + message);
    if (t != null) t.printStackTrace();
  }

  public void info(String message) { log("INFO", message, null); }
  public void warn(String message, Throwable t) { log("WARN", message, t); }
  public void error(String message) { log("ERROR", message, null); }
  public void error(Throwable t) { log("ERROR", String.valueOf(t), t); }
  public void error(String message, Throwable t) { log("ERROR", message, t); }
}
