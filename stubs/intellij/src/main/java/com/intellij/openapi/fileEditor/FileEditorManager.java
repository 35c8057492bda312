// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileEditor.FileEditorManager (a project's open files: each gets
// the editors of the registered providers that accept it, plus the text editor unless one hides it; opening a file runs
// the annotators on it).
package com.intellij.openapi.fileEditor;

import com.intellij.lang.LanguageAnnotators;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.impl.text.PsiAwareTextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileEditorManager {
  private static final Map<Project, FileEditorManager> INSTANCES = new LinkedHashMap<>();
  private static final List<FileEditorProvider> PROVIDERS = new CopyOnWriteArrayList<>();
  private final Project project;
  private final Map<VirtualFile, FileEditor[]> open = new LinkedHashMap<>();
  private VirtualFile selected;

  private FileEditorManager(Project project) { this.project = project; }

  public static synchronized FileEditorManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, FileEditorManager::new);
  }

  /** Registers a file editor provider (plugin.xml fileEditorProvider) for all projects. */
  public static void registerProvider(FileEditorProvider provider) { PROVIDERS.add(provider); }

  /**
   * focusEditor is ignored; annotators run at once on the calling thread, where the platform
   * highlights in the background.
   */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor[] editors;
    synchronized (this) {
      editors = open.get(file);
      if (editors == null) {
        List<FileEditor> list = new ArrayList<>();
        boolean hideDefault = false;
        for (FileEditorProvider provider : PROVIDERS) {
          if (!provider.accept(project, file)) continue;
          list.add(provider.createEditor(project, file));
          hideDefault |= provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR;
        }
        PsiAwareTextEditorProvider text = new PsiAwareTextEditorProvider();
        // The text editor always goes first, so a provider's PLACE_BEFORE_DEFAULT_EDITOR policy
        // has no effect here.
        if (!hideDefault && text.accept(project, file)) list.add(0, text.createEditor(project, file));
        editors = list.toArray(new FileEditor[0]);
        open.put(file, editors);
        System.out.println("[EDITOR] opened " + file.getPath() + " in " + list.stream().map(FileEditor::getName).toList());
      }
      selected = file;
    }
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile != null) LanguageAnnotators.annotate(psiFile);
    return editors;
  }

  /** Opens the file and returns its text editor (caret at the descriptor's offset), or null when it has none. */
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    for (FileEditor fe : openFile(descriptor.getFile(), focusEditor)) {
      if (fe instanceof TextEditor te) {
        if (descriptor.getOffset() >= 0 && te.getEditor() instanceof EditorImpl ei) ei.setCaretOffset(descriptor.getOffset());
        return te.getEditor();
      }
    }
    return null;
  }

  public synchronized VirtualFile[] getOpenFiles() { return open.keySet().toArray(new VirtualFile[0]); }

  public synchronized VirtualFile[] getSelectedFiles() { return selected == null ? new VirtualFile[0] : new VirtualFile[]{selected}; }

  public synchronized FileEditor[] getAllEditors() { return open.values().stream().flatMap(java.util.Arrays::stream).toArray(FileEditor[]::new); }

  public synchronized FileEditor getSelectedEditor() {
    FileEditor[] editors = selected == null ? null : open.get(selected);
    // The selected editor is the file's first one, the text editor unless hidden, rather than the
    // tab the user picked.
    return editors == null || editors.length == 0 ? null : editors[0];
  }

  public synchronized Editor getSelectedTextEditor() {
    return getSelectedEditor() instanceof TextEditor te ? te.getEditor() : null;
  }
}
