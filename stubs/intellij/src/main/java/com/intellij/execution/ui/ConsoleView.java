// Stand-in of the IntelliJ Platform: com.intellij.execution.ui.ConsoleView.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;

public interface ConsoleView extends ExecutionConsole {
  void addMessageFilter(Filter filter);

  void print(String text, ConsoleViewContentType contentType);
}
