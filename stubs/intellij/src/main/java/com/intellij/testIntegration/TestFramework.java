// Stand-in of the IntelliJ Platform: com.intellij.testIntegration.TestFramework.
package com.intellij.testIntegration;

import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public interface TestFramework {
  String getName();

  Icon getIcon();

  boolean isLibraryAttached(Module module);

  String getLibraryPath();

  String getDefaultSuperClass();

  boolean isTestClass(PsiElement clazz);

  boolean isPotentialTestClass(PsiElement clazz);

  PsiElement findSetUpMethod(PsiElement clazz);

  PsiElement findTearDownMethod(PsiElement clazz);

  PsiElement findOrCreateSetUpMethod(PsiElement clazz);

  FileTemplateDescriptor getSetUpMethodFileTemplateDescriptor();

  FileTemplateDescriptor getTearDownMethodFileTemplateDescriptor();

  FileTemplateDescriptor getTestMethodFileTemplateDescriptor();

  boolean isIgnoredMethod(PsiElement element);

  boolean isTestMethod(PsiElement element);

  Language getLanguage();
}
