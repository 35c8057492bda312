// Stand-in of the IntelliJ Platform: com.intellij.lang.annotation.AnnotationHolder.
package com.intellij.lang.annotation;

public interface AnnotationHolder {
  AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);
}
