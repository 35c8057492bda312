// Stand-in of the IntelliJ Platform: com.intellij.lang.annotation.AnnotationBuilder.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;

public interface AnnotationBuilder {
  AnnotationBuilder fileLevel();
  AnnotationBuilder withFix(IntentionAction fix);
  void create();
}
