// Stand-in of the IntelliJ Platform: com.intellij.lang.annotation.Annotation (one reported problem or note).
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;
import java.util.List;

/**
 * A record in this stub, read by severity(); the platform Annotation uses getSeverity().
 */
public record Annotation(HighlightSeverity severity, String message, TextRange range, boolean fileLevel, List<IntentionAction> fixes) {
  @Override public String toString() {
    return severity + " " + (fileLevel ? "file" : range) + ": " + message
        + (fixes.isEmpty() ? "" : " [fixes: " + String.join(", ", fixes.stream().map(IntentionAction::getText).toList()) + "]");
  }
}
