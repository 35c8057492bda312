// Stand-in of the IntelliJ Platform: com.intellij.execution.process.ProcessOutputTypes.
package com.intellij.execution.process;

public interface ProcessOutputTypes {
  ProcessOutputType SYSTEM = new ProcessOutputType("system");
  ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  ProcessOutputType STDERR = new ProcessOutputType("stderr");
}
