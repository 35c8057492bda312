// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileChooser.FileChooserDescriptorFactory.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {}

  public static FileChooserDescriptor createSingleFileDescriptor() { return new FileChooserDescriptor(true, false); }

  public static FileChooserDescriptor createSingleFileOrFolderDescriptor() { return new FileChooserDescriptor(true, true); }
}
