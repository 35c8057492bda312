// Stand-in of the IntelliJ Platform: com.intellij.ide.projectView.impl.nodes.PsiFileNode (a file in the project tree).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;

public class PsiFileNode extends AbstractTreeNode<PsiFile> {
  /**
   * viewSettings is dropped here; the platform node keeps it.
   */
  public PsiFileNode(Project project, PsiFile value, ViewSettings viewSettings) {
    super(project, value);
  }

  @Override
  public VirtualFile getVirtualFile() { return getValue().getVirtualFile(); }

  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() { return List.of(); }
}
