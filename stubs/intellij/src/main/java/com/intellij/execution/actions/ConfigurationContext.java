// Stand-in of the IntelliJ Platform: com.intellij.execution.actions.ConfigurationContext (the element a run configuration is made from).
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
  private final PsiElement element;

  public ConfigurationContext(PsiElement element) { this.element = element; }

  public PsiElement getPsiLocation() { return element; }

  public Project getProject() { return element.getProject(); }
}
