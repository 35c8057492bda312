// Stand-in of the IntelliJ Platform: com.intellij.execution.Location (a place in the project a test points at).
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
  public abstract E getPsiElement();

  public abstract Project getProject();
}
