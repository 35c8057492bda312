// Stand-in of the IntelliJ Platform: com.intellij.testIntegration.TestFinder (navigation between tests and tested code).
package com.intellij.testIntegration;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface TestFinder {
  PsiElement findSourceElement(PsiElement from);

  Collection<PsiElement> findTestsForClass(PsiElement element);

  Collection<PsiElement> findClassesForTest(PsiElement element);

  boolean isTest(PsiElement element);
}
