// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiManager. A file's PSI is parsed from its current text (the
// document's when one is open) and kept while that text is unchanged; JSON-language files get the JSON PSI.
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
  private static final Map<Class<? extends FileType>, FileParser> PARSERS = new java.util.concurrent.ConcurrentHashMap<>();

  /** Builds the PSI of a file of one file type (the host's parser definitions, reduced). */
  public interface FileParser {
    PsiFileImpl parse(Project project, VirtualFile file, String text, FileType type);
  }

  /** Files whose type is (a subclass of) fileType get their PSI from parser. */
  public static void registerFileParser(Class<? extends FileType> fileType, FileParser parser) { PARSERS.putIfAbsent(fileType, parser); }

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
      FileParser parser = PARSERS.entrySet().stream().filter(e -> e.getKey().isInstance(type)).map(Map.Entry::getValue).findFirst().orElse(null);
      psi = parser != null ? parser.parse(project, file, text, type) : json ? new JsonFileImpl(project, file, text, type) : new PsiFileImpl(project, file, text, type);
      files.put(file, psi);
    }
    return psi;
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file != null && file.isDirectory() ? new PsiDirectoryImpl(project, file) : null;
  }
}
