// Stand-in of the IntelliJ Platform: com.intellij.execution.process.ProcessOutputType (key of a process output stream).
package com.intellij.execution.process;

public final class ProcessOutputType {
  private final String name;

  ProcessOutputType(String name) { this.name = name; }

  @Override
  public String toString() { return name; }
}
