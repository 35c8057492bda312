// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.SubmittedReportInfo (outcome of an error report).
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
  public enum SubmissionStatus { NEW_ISSUE, FAILED }

  private final SubmissionStatus status;

  public SubmittedReportInfo(SubmissionStatus status) { this.status = status; }

  public SubmissionStatus getStatus() { return status; }
}
