// Stand-in of the IntelliJ Platform: com.intellij.psi.util.PsiTreeUtil.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiTreeUtil {
  private PsiTreeUtil() {}

  /** The element itself or its nearest ancestor (up to the file) matching condition, or null. */
  public static PsiElement findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
    for (PsiElement e = element; e != null; e = e instanceof PsiFile ? null : e.getParent())
      if (condition.value(e)) return e;
    return null;
  }
}
