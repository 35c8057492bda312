// Stand-in of the IntelliJ Platform: com.intellij.execution.process.ProcessListener.
package com.intellij.execution.process;

public interface ProcessListener {
  void onTextAvailable(String text, ProcessOutputType outputType);

  default void processTerminated(int exitCode) {}
}
