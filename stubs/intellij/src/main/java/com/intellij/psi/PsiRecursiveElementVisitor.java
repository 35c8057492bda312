// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiRecursiveElementVisitor (visitElement goes on into the children).
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override public void visitElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) child.accept(this);
  }
}
