// Stand-in of the IntelliJ Platform: com.intellij.openapi.diagnostic.SubmittedReportInfo (outcome of an error report).
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
}
