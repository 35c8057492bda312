// Stand-in of the IntelliJ Platform: com.intellij.codeInsight.intention.IntentionAction (a quick fix offered by an annotation).
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
  String getText();

  String getFamilyName();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file);

  boolean startInWriteAction();
}
