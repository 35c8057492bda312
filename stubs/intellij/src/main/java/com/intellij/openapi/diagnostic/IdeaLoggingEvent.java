// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.IdeaLoggingEvent (an error reported to the IDE).
package com.intellij.openapi.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IdeaLoggingEvent {
  private final Throwable throwable;

  public IdeaLoggingEvent(String message, Throwable throwable) { this.throwable = throwable; }

  public Throwable getThrowable() { return throwable; }

  public String getThrowableText() {
    StringWriter sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
