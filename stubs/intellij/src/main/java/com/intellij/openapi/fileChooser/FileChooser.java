// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileChooser.FileChooser (a modal Swing file chooser; headless,
// or when system property idea.test.chooseFile is set, the file at that path is the answer).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class FileChooser {
  private FileChooser() {}

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return chooseFile(descriptor, null, project, toSelect);
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    String answer = System.getProperty("idea.test.chooseFile");
    if (answer != null || ApplicationManager.getApplication().isHeadlessEnvironment()) {
      VirtualFile file = answer == null ? null : LocalFileSystem.getInstance().findFileByPath(answer);
      // Also prints the answer to standard output, which the platform chooser does not.
      System.out.println("[FILE CHOOSER] answered " + (file == null ? "cancel" : file.getPath()));
      return descriptor.isFileSelectable(file) ? file : null;
    }
    VirtualFile[] result = new VirtualFile[1];
    ApplicationManager.getApplication().invokeAndWait(() -> {
      // A plain Swing JFileChooser in this stub, not the platform's own chooser dialog, started at
      // toSelect, else the project base path.
      JFileChooser chooser = new JFileChooser(toSelect != null ? toSelect.getPath() : project != null ? project.getBasePath() : null);
      chooser.setFileSelectionMode(descriptor.isChooseFolders()
          ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      chooser.setFileHidingEnabled(descriptor.isHideIgnored());
      chooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(f);
          return vf != null && descriptor.isFileVisible(vf);
        }
        public String getDescription() { return "Selectable files"; }
      });
      if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
        VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
        result[0] = descriptor.isFileSelectable(vf) ? vf : null;
      }
    });
    return result[0];
  }
}
