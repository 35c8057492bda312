// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiDocumentManager (PSI is parsed from the document's text).
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private final Project project;

  private PsiDocumentManager(Project project) { this.project = project; }

  public static PsiDocumentManager getInstance(Project project) { return new PsiDocumentManager(project); }

  public Document getDocument(PsiFile file) {
    return file == null ? null : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
  }
}
