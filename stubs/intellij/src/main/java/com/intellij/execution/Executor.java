// Stand-in of the IntelliJ Platform: com.intellij.execution.Executor (Run, Debug...; only Run exists here).
package com.intellij.execution;

public class Executor {
  public static final Executor RUN = new Executor("Run");
  private final String id;

  public Executor(String id) { this.id = id; }

  public String getId() { return id; }

  @Override
  public String toString() { return id; }
}
