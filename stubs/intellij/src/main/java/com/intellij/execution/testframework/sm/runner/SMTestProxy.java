// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.runner.SMTestProxy (a node of the test tree).
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy {
  public enum Status { RUNNING, PASSED, FAILED, IGNORED }

  private final String name;
  private final boolean suite;
  private final String locationUrl;
  private final List<SMTestProxy> children = new ArrayList<>();
  private Status status = Status.RUNNING;
  private String message;
  private String resolvedLocation;

  public SMTestProxy(String name, boolean suite, String locationUrl) {
    this.name = name;
    this.suite = suite;
    this.locationUrl = locationUrl;
  }

  public String getName() { return name; }
  public boolean isSuite() { return suite; }
  public String getLocationUrl() { return locationUrl; }
  public String getResolvedLocation() { return resolvedLocation; }
  public void setResolvedLocation(String resolvedLocation) { this.resolvedLocation = resolvedLocation; }
  public List<SMTestProxy> getChildren() { return children; }
  public String getMessage() { return message; }

  public Status getStatus() {
    if (!suite || children.isEmpty() || status == Status.FAILED) return status;
    boolean running = false;
    for (SMTestProxy child : children) {
      Status s = child.getStatus();
      if (s == Status.FAILED) return Status.FAILED;
      if (s == Status.RUNNING) running = true;
    }
    return running && status == Status.RUNNING ? Status.RUNNING : Status.PASSED;
  }

  public void finish(Status status, String message) {
    if (this.status == Status.RUNNING || status != Status.PASSED) this.status = status;
    if (message != null) this.message = message;
  }

  /**
   * Gives only the leaf tests, without this node or any suite, where the platform's list holds
   * this node and every descendant, suites included.
   */
  public List<SMTestProxy> getAllTests() {
    List<SMTestProxy> tests = new ArrayList<>();
    for (SMTestProxy child : children) {
      if (child.suite) tests.addAll(child.getAllTests()); else tests.add(child);
    }
    return tests;
  }

  public void render(String indent, StringBuilder out) {
    out.append(indent).append(suite ? "[SUITE] " : "[TEST] ").append(name).append(' ').append(getStatus());
    if (message != null && !message.isEmpty()) out.append(": ").append(message.replace("\n", "\\n"));
    if (resolvedLocation != null) out.append(" @ ").append(resolvedLocation);
    out.append('\n');
    for (SMTestProxy child : children) child.render(indent + "  ", out);
  }
}
