// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiElement.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();
  PsiElement getParent();
  PsiElement[] getChildren();
  PsiFile getContainingFile();
  String getText();
  TextRange getTextRange();
  int getTextOffset();
  int getTextLength();
  boolean isValid();
  void accept(PsiElementVisitor visitor);
}
