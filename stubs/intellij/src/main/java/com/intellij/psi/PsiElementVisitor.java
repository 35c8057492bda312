// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiElementVisitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {}

  public void visitFile(PsiFile file) { visitElement(file); }
}
