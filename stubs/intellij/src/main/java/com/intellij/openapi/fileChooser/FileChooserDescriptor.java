// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileChooser.FileChooserDescriptor (what a file chooser may pick).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private boolean hideIgnored = true;
  private Condition<? super VirtualFile> fileFilter;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
  }

  public boolean isChooseFiles() { return chooseFiles; }
  public boolean isChooseFolders() { return chooseFolders; }
  public boolean isHideIgnored() { return hideIgnored; }
  public void setHideIgnored(boolean hideIgnored) { this.hideIgnored = hideIgnored; }

  public FileChooserDescriptor withFileFilter(Condition<? super VirtualFile> filter) {
    fileFilter = filter;
    return this;
  }

  /** Whether file is shown: folders always (to browse), files when they pass the filter. */
  public boolean isFileVisible(VirtualFile file) {
    // Treats names starting with a dot as ignored; the platform asks FileTypeManager's
    // ignored-file list.
    if (hideIgnored && file.getName().startsWith(".")) return false;
    return file.isDirectory() || fileFilter == null || fileFilter.value(file);
  }

  public boolean isFileSelectable(VirtualFile file) {
    return file != null && (file.isDirectory() ? chooseFolders : chooseFiles && (fileFilter == null || fileFilter.value(file)));
  }
}
