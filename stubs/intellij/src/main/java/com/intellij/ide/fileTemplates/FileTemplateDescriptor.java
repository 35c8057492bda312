// Stand-in of the IntelliJ Platform: com.intellij.ide.fileTemplates.FileTemplateDescriptor.
package com.intellij.ide.fileTemplates;

public class FileTemplateDescriptor {
  private final String fileName;

  public FileTemplateDescriptor(String fileName) { this.fileName = fileName; }

  public String getFileName() { return fileName; }
}
