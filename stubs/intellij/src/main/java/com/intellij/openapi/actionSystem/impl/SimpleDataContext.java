// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.impl.SimpleDataContext (a map-backed data context;
// missing PSI data is derived from the project, file and editor it holds, as the IDE's data rules do).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.util.HashMap;
import java.util.Map;

public class SimpleDataContext implements DataContext {
  private final Map<String, Object> data;
  private final DataContext parent;

  public SimpleDataContext(Map<String, Object> data, DataContext parent) {
    this.data = new HashMap<>(data);
    this.parent = parent;
  }

  public static DataContext getProjectContext(Project project) {
    return new SimpleDataContext(project == null ? Map.of() : Map.of(CommonDataKeys.PROJECT.getName(), project), null);
  }

  /** A context for a place showing file (null: none) of project, with editor when it is open in one. */
  public static DataContext forFile(Project project, VirtualFile file, Editor editor) {
    Map<String, Object> map = new HashMap<>();
    if (project != null) map.put(CommonDataKeys.PROJECT.getName(), project);
    if (file != null) map.put(CommonDataKeys.VIRTUAL_FILE.getName(), file);
    if (editor != null) map.put(CommonDataKeys.EDITOR.getName(), editor);
    return new SimpleDataContext(map, null);
  }

  @Override public Object getData(String dataId) {
    Object value = data.get(dataId);
    if (value == null && parent != null) value = parent.getData(dataId);
    return value != null ? value : derive(dataId);
  }

  private Object derive(String id) {
    boolean vf = id.equals(CommonDataKeys.VIRTUAL_FILE.getName()), pf = id.equals(CommonDataKeys.PSI_FILE.getName());
    boolean pe = id.equals(CommonDataKeys.PSI_ELEMENT.getName()), nav = id.equals(CommonDataKeys.NAVIGATABLE.getName());
    if (!vf && !pf && !pe && !nav) return null;
    Editor editor = getData(CommonDataKeys.EDITOR);
    if (vf) return editor instanceof EditorImpl ei ? ei.getVirtualFile() : null;
    Project project = getData(CommonDataKeys.PROJECT);
    VirtualFile file = getData(CommonDataKeys.VIRTUAL_FILE);
    if (project == null || file == null || !file.isValid()) return null;
    PsiManager psi = PsiManager.getInstance(project);
    if (pe && file.isDirectory()) return psi.findDirectory(file);
    PsiFile psiFile = file.isDirectory() ? null : psi.findFile(file);
    // For a file, PSI_FILE and PSI_ELEMENT both give the whole PsiFile here; only NAVIGATABLE
    // reaches the element at the caret, and only through an EditorImpl.
    if (!nav) return psiFile;
    return psiFile != null && editor instanceof EditorImpl ei ? psiFile.findElementAt(ei.getCaretOffset()) : null;
  }
}
