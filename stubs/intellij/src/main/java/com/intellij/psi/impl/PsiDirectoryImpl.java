// Stand-in of the IntelliJ Platform: a PSI directory over a VirtualFile folder.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * accept calls visitElement, whereas IntelliJ's PsiDirectoryImpl calls visitDirectory, so a
 * visitor that overrides only visitDirectory gets nothing here.
 */
public class PsiDirectoryImpl implements PsiDirectory {
  private final Project project;
  private final VirtualFile dir;

  public PsiDirectoryImpl(Project project, VirtualFile dir) { this.project = project; this.dir = dir; }

  private PsiManager manager() { return PsiManager.getInstance(project); }

  @Override public Project getProject() { return project; }
  @Override public String getName() { return dir.getName(); }
  @Override public VirtualFile getVirtualFile() { return dir; }
  @Override public PsiDirectory getParent() { return manager().findDirectory(dir.getParent()); }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public String getText() { return null; }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getTextOffset() { return -1; }
  @Override public int getTextLength() { return -1; }
  @Override public boolean isValid() { return dir.isValid(); }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  @Override public PsiElement[] getChildren() {
    return Arrays.stream(dir.getChildren()).map(f -> f.isDirectory() ? manager().findDirectory(f) : manager().findFile(f))
        .filter(Objects::nonNull).toArray(PsiElement[]::new);
  }

  @Override public PsiFile[] getFiles() {
    return Arrays.stream(dir.getChildren()).filter(f -> !f.isDirectory()).map(manager()::findFile).filter(Objects::nonNull).toArray(PsiFile[]::new);
  }

  @Override public PsiDirectory findSubdirectory(String name) {
    VirtualFile f = dir.findChild(name);
    return f == null || !f.isDirectory() ? null : manager().findDirectory(f);
  }

  /**
   * A failed creation comes out as an IllegalStateException wrapping the IOException, where
   * IntelliJ throws IncorrectOperationException; no check of the name or write access is made
   * first.
   */
  @Override public PsiDirectory createSubdirectory(String name) {
    try {
      return manager().findDirectory(dir.createChildDirectory(this, name));
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Override public boolean equals(Object o) { return o instanceof PsiDirectoryImpl d && d.dir.equals(dir); }
  @Override public int hashCode() { return dir.hashCode(); }
  @Override public String toString() { return "PsiDirectory:" + dir.getPath(); }
}
