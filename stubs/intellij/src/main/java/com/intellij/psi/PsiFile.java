// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiFile.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  String getName();
  VirtualFile getVirtualFile();
  PsiDirectory getContainingDirectory();
  @Override PsiDirectory getParent();
  FileType getFileType();
  Language getLanguage();
  /** The innermost element whose range holds offset, or null. */
  PsiElement findElementAt(int offset);
}
