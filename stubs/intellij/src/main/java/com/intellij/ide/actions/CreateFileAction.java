// Stand-in of the IntelliJ Platform: com.intellij.ide.actions.CreateFileAction (asks a name, creates an empty file in the selected folder).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;

public class CreateFileAction extends AnAction {
  public CreateFileAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected String getDefaultExtension() {
    return null;
  }

  /**
   * Creates the file directly in the given folder, where the platform's action also accepts names
   * with path separators and makes the missing subfolders.
   */
  protected PsiElement[] create(String newName, PsiDirectory directory) throws Exception {
    String extension = getDefaultExtension();
    String fileName = extension == null || newName.contains(".") ? newName : newName + "." + extension;
    if (directory.getVirtualFile().findChild(fileName) != null) throw new IllegalStateException("File " + fileName + " already exists");
    VirtualFile file = directory.getVirtualFile().createChildData(this, fileName);
    System.out.println("[CREATED] " + file.getPath());
    PsiFile psiFile = PsiManager.getInstance(directory.getProject()).findFile(file);
    return psiFile == null ? PsiElement.EMPTY_ARRAY : new PsiElement[]{psiFile};
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && CreateFileFromTemplateAction.targetDirectory(e.getProject(), e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    PsiDirectory dir = CreateFileFromTemplateAction.targetDirectory(project, e.getDataContext());
    if (dir == null) return;
    String name = Messages.showInputDialog(project, "Enter a new file name:", "New File", null, null, null);
    if (name == null || name.isBlank()) return;
    PsiElement[][] created = new PsiElement[1][];
    try {
      WriteCommandAction.runWriteCommandAction(project, () -> {
        try {
          created[0] = create(name.trim(), dir);
        } catch (Exception ex) {
          throw new IllegalStateException(ex.getMessage(), ex);
        }
      });
    } catch (RuntimeException ex) {
      Messages.showErrorDialog(ex.getMessage(), "Cannot Create File");
      return;
    }
    if (created[0].length > 0 && created[0][0] instanceof PsiFile file) {
      FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file.getVirtualFile()), true);
    }
  }
}
