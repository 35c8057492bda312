// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiDirectory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiElement {
  String getName();
  VirtualFile getVirtualFile();
  @Override PsiDirectory getParent();
  PsiFile[] getFiles();
  PsiDirectory findSubdirectory(String name);
  PsiDirectory createSubdirectory(String name);
}
