// Stand-in of the IntelliJ Platform: a PSI file holding a snapshot of its text; plain files have no children.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class PsiFileImpl extends PsiElementBase implements PsiFile {
  private final Project project;
  private final VirtualFile file;
  private final String text;
  private final FileType fileType;

  public PsiFileImpl(Project project, VirtualFile file, String text, FileType fileType) {
    super(null, 0);
    setEnd(text.length());
    this.project = project;
    this.file = file;
    this.text = text;
    this.fileType = fileType;
  }

  @Override public Project getProject() { return project; }
  @Override public String getText() { return text; }
  @Override public String getName() { return file.getName(); }
  @Override public VirtualFile getVirtualFile() { return file; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public PsiDirectory getContainingDirectory() { return getParent(); }
  @Override public PsiDirectory getParent() { return PsiManager.getInstance(project).findDirectory(file.getParent()); }
  @Override public FileType getFileType() { return fileType; }
  @Override public Language getLanguage() { return fileType instanceof LanguageFileType l ? l.getLanguage() : null; }
  @Override public boolean isValid() { return file.isValid(); }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitFile(this); }

  /**
   * Gives the deepest child whose range holds the offset (the last such sibling wins at each
   * level), and null for a file with no children, whereas IntelliJ returns a leaf for any offset
   * inside the text.
   */
  @Override public PsiElement findElementAt(int offset) {
    PsiElement found = null;
    for (PsiElement[] level = getChildren(); ; ) {
      PsiElement next = null;
      for (PsiElement child : level) if (child.getTextRange().contains(offset)) next = child;
      if (next == null) return found;
      found = next;
      level = next.getChildren();
    }
  }

  @Override public String toString() { return getClass().getSimpleName().replaceFirst("Impl$", "") + ":" + getName(); }
}
