// Stand-in of the IntelliJ Platform: com.intellij.ide.actions.CreateFileFromTemplateAction (asks kind and name, creates the file from an internal template).
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class CreateFileFromTemplateAction extends AnAction {
  protected CreateFileFromTemplateAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  protected void postProcess(PsiFile createdElement, String templateName, Map<String, String> customProperties) {
  }

  protected PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    FileTemplate template = FileTemplateManager.getInstance(dir.getProject()).getInternalTemplate(templateName);
    return createFileFromTemplate(name, template, dir, null, true);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && targetDirectory(e.getProject(), e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    PsiDirectory dir = targetDirectory(project, e.getDataContext());
    if (dir == null) return;
    CreateFileFromTemplateDialog.Builder builder = CreateFileFromTemplateDialog.createDialog(project);
    buildDialog(project, dir, builder);
    String[] chosen = new String[1];
    PsiFile created = builder.show("Cannot Create File", null, (name, templateName) -> {
      chosen[0] = templateName;
      System.out.println("[CREATE] " + getActionName(dir, name, templateName) + ": " + name);
      return createFile(name, templateName, dir);
    });
    if (created != null) {
      Map<String, String> customProperties = new HashMap<>();
      // Passes an always empty map, where the platform passes the custom properties gathered by
      // its dialog.
      postProcess(created, chosen[0], customProperties);
    }
  }

  /**
   * Finds the folder from the PSI element or virtual file in the context, where the platform asks
   * the IDE view for its directory.
   */
  static PsiDirectory targetDirectory(Project project, DataContext context) {
    PsiElement element = context.getData(PlatformDataKeys.PSI_ELEMENT);
    if (element instanceof PsiDirectory dir) return dir;
    VirtualFile file = context.getData(PlatformDataKeys.VIRTUAL_FILE);
    if (file == null) return null;
    if (!file.isDirectory()) file = file.getParent();
    return file == null ? null : PsiManager.getInstance(project).findDirectory(file);
  }

  /**
   * Creates the file directly in dir, where the platform also accepts names with path separators
   * and makes the missing subfolders first.
   */
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty, boolean openFile) {
    Project project = dir.getProject();
    String fileName = name.endsWith("." + template.getExtension()) ? name : name + "." + template.getExtension();
    // Fills only NAME, FILE_NAME, PROJECT_NAME and the optional default property, where the
    // platform starts from its default template properties, such as USER and DATE.
    Map<String, String> properties = new HashMap<>();
    properties.put("NAME", fileName.substring(0, fileName.length() - template.getExtension().length() - 1));
    properties.put("FILE_NAME", fileName);
    properties.put("PROJECT_NAME", project.getName());
    if (defaultTemplateProperty != null) properties.put(defaultTemplateProperty, properties.get("NAME"));
    VirtualFile[] created = new VirtualFile[1];
    try {
      WriteCommandAction.runWriteCommandAction(project, () -> {
        try {
          if (dir.getVirtualFile().findChild(fileName) != null) throw new IllegalStateException("File " + fileName + " already exists");
          created[0] = dir.getVirtualFile().createChildData(CreateFileFromTemplateAction.class, fileName);
          created[0].setBinaryContent(template.getText(properties).getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
          throw new IllegalStateException(e);
        }
      });
    } catch (RuntimeException e) {
      Messages.showErrorDialog(e.getMessage(), "Cannot Create File");
      return null;
    }
    System.out.println("[CREATED] " + created[0].getPath());
    if (openFile) FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, created[0]), true);
    return PsiManager.getInstance(project).findFile(created[0]);
  }
}
