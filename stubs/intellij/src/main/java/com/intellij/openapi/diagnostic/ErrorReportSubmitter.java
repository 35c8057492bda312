// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.ErrorReportSubmitter (sends IDE errors somewhere).
package com.intellij.openapi.diagnostic;

import com.intellij.util.Consumer;
import java.awt.Component;

public abstract class ErrorReportSubmitter {
  public abstract String getReportActionText();

  public boolean submit(IdeaLoggingEvent[] events, String additionalInfo, Component parentComponent, Consumer<? super SubmittedReportInfo> consumer) {
    return false;
  }
}
