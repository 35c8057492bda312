// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.runner.SMTestLocator (resolves test location hints).
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;

public interface SMTestLocator {
  List<Location<PsiElement>> getLocation(String protocol, String path, Project project, GlobalSearchScope scope);
}
