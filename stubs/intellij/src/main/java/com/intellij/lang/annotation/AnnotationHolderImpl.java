// Stand-in of the IntelliJ Platform: an annotation holder recording what annotators report on one element at a time.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

public class AnnotationHolderImpl implements AnnotationHolder {
  private final List<Annotation> annotations = new ArrayList<>();
  private PsiElement current;

  public void setCurrentElement(PsiElement element) { current = element; }

  public List<Annotation> getAnnotations() { return annotations; }

  @Override public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    PsiElement element = current;
    return new AnnotationBuilder() {
      // With no current element set the range is null; the platform holder always takes the range
      // from the element being annotated.
      private final TextRange range = element == null ? null : element.getTextRange();
      private boolean fileLevel;
      private final List<IntentionAction> fixes = new ArrayList<>();

      public AnnotationBuilder fileLevel() { fileLevel = true; return this; }
      public AnnotationBuilder withFix(IntentionAction fix) { fixes.add(fix); return this; }
      public void create() { annotations.add(new Annotation(severity, message, range, fileLevel, List.copyOf(fixes))); }
    };
  }
}
