// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiManager. A file's PSI is parsed from its current text (the
// document's when one is open) and kept while that text is unchanged; a file type with a public createPsiFile(Project,
// VirtualFile, String) builds its own PSI, other JSON-language files get the JSON PSI.
package com.intellij.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.psi.impl.PsiFileImpl;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiManager {
  private static final Map<Project, PsiManager> INSTANCES = new WeakHashMap<>();
  private final Project project;
  private final Map<VirtualFile, PsiFileImpl> files = new HashMap<>();

  private PsiManager(Project project) { this.project = project; }

  public static synchronized PsiManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, PsiManager::new);
  }

  public Project getProject() { return project; }

  public synchronized PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.exists()) return null;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return null;
    String text = document.getText();
    FileType type = file.getFileType();
    PsiFileImpl psi = files.get(file);
    if (psi == null || !psi.getText().equals(text) || psi.getFileType() != type) {
      boolean json = type instanceof LanguageFileType l && l.getLanguage() == JsonLanguage.INSTANCE;
      psi = ownPsi(type, file, text);
      if (psi == null) psi = json ? new JsonFileImpl(project, file, text, type) : new PsiFileImpl(project, file, text, type);
      files.put(file, psi);
    }
    return psi;
  }

  /** The PSI a file type builds itself through a public createPsiFile(Project, VirtualFile, String), if it has one. */
  private PsiFileImpl ownPsi(FileType type, VirtualFile file, String text) {
    try {
      return (PsiFileImpl) type.getClass().getMethod("createPsiFile", Project.class, VirtualFile.class, String.class).invoke(type, project, file, text);
    } catch (NoSuchMethodException e) {
      return null;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e.getCause());
    }
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file != null && file.isDirectory() ? new PsiDirectoryImpl(project, file) : null;
  }
}
