// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.PlatformDataKeys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public class PlatformDataKeys {
  public static final DataKey<Project> PROJECT = CommonDataKeys.PROJECT;
  public static final DataKey<VirtualFile> VIRTUAL_FILE = CommonDataKeys.VIRTUAL_FILE;
  public static final DataKey<PsiElement> PSI_ELEMENT = CommonDataKeys.PSI_ELEMENT;
}
