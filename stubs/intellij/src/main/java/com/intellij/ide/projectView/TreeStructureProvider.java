// Stand-in of the IntelliJ Platform: com.intellij.ide.projectView.TreeStructureProvider (filters/changes project tree children).
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.util.Collection;

public interface TreeStructureProvider {
  Collection<AbstractTreeNode<?>> modify(AbstractTreeNode<?> parent, Collection<AbstractTreeNode<?>> children, ViewSettings settings);
}
