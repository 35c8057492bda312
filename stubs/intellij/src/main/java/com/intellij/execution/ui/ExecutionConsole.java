// Stand-in of the IntelliJ Platform: com.intellij.execution.ui.ExecutionConsole.
package com.intellij.execution.ui;

public interface ExecutionConsole {
}
