// Stand-in of the IntelliJ Platform: com.intellij.ide.projectView.ProjectView (project tree built from the VFS, filtered by tree structure providers).
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectView {
  public static final List<TreeStructureProvider> PROVIDERS = new CopyOnWriteArrayList<>();
  private static final Map<Project, ProjectView> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;

  private ProjectView(Project project) { this.project = project; }

  public static ProjectView getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, ProjectView::new);
  }

  public void selectPsiElement(PsiElement element, boolean requestFocus) {
    VirtualFile file = element instanceof PsiFile f ? f.getVirtualFile() : element instanceof PsiDirectory d ? d.getVirtualFile() : null;
    // This stub only prints; the platform selects the element in the project tree, and
    // requestFocus is ignored here.
    System.out.println("[PROJECT VIEW] select " + (file != null ? file.getPath() : element));
  }

  public Collection<AbstractTreeNode<?>> children(PsiDirectoryNode parent, ViewSettings settings) {
    Collection<AbstractTreeNode<?>> nodes = new ArrayList<>();
    PsiManager psiManager = PsiManager.getInstance(project);
    VirtualFile[] files = parent.getVirtualFile().getChildren();
    // Sorted by name alone, with folders mixed among files, whereas the platform lists folders
    // first by default.
    java.util.Arrays.sort(files, Comparator.comparing(VirtualFile::getName));
    for (VirtualFile child : files) {
      if (child.isDirectory()) {
        PsiDirectory dir = psiManager.findDirectory(child);
        if (dir != null) nodes.add(new PsiDirectoryNode(project, dir, settings));
      } else {
        PsiFile file = psiManager.findFile(child);
        if (file != null) nodes.add(new PsiFileNode(project, file, settings));
      }
    }
    for (TreeStructureProvider provider : PROVIDERS) nodes = provider.modify(parent, nodes, settings);
    return nodes;
  }

  /** The visible tree under the project folder, one node a line, indented by depth. */
  public String render() {
    StringBuilder out = new StringBuilder();
    PsiDirectory root = PsiManager.getInstance(project).findDirectory(project.getBaseDir());
    if (root != null) render(new PsiDirectoryNode(project, root, ViewSettings.DEFAULT), "", out);
    return out.toString();
  }

  private static void render(AbstractTreeNode<?> node, String indent, StringBuilder out) {
    out.append(indent).append(node).append(node instanceof PsiDirectoryNode ? "/" : "").append('\n');
    for (AbstractTreeNode<?> child : node.getChildren()) render(child, indent + "  ", out);
  }
}
