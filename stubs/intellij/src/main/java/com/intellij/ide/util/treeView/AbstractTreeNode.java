// Stand-in of the IntelliJ Platform: com.intellij.ide.util.treeView.AbstractTreeNode (a node of the project tree).
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
  private final Project project;
  /**
   * Final in this stub, so a node's value never changes; the platform class has setValue.
   */
  private final T value;

  protected AbstractTreeNode(Project project, T value) {
    this.project = project;
    this.value = value;
  }

  public Project getProject() { return project; }

  public T getValue() { return value; }

  public VirtualFile getVirtualFile() { return null; }

  public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

  @Override
  public String toString() {
    VirtualFile file = getVirtualFile();
    return file != null ? file.getName() : String.valueOf(value);
  }
}
