// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.Logger (writes to standard error; errors are also
// kept in the IDE's list of unreported errors).
package com.intellij.openapi.diagnostic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Logger {
  /** The IDE's error list: errors logged (or thrown by actions) and not yet reported. */
  public static final List<IdeaLoggingEvent> ERRORS = new CopyOnWriteArrayList<>();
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
  public void error(String message) { error(message, null); }
  public void error(Throwable t) { error(String.valueOf(t), t); }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
    ERRORS.add(new IdeaLoggingEvent(message, t != null ? t : new Throwable(message)));
  }
}
