// Stand-in of the IntelliJ Platform: com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode (a folder in the project tree).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.util.Collection;

public class PsiDirectoryNode extends AbstractTreeNode<PsiDirectory> {
  private final ViewSettings settings;

  public PsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value);
    settings = viewSettings;
  }

  /**
   * A null directory throws here in this stub, where the platform node returns null instead.
   */
  @Override
  public VirtualFile getVirtualFile() { return getValue().getVirtualFile(); }

  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return ProjectView.getInstance(getProject()).children(this, settings);
  }
}
