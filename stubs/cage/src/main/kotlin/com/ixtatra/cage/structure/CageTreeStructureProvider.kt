// Stand-in of the maker's cage library: com.ixtatra.cage.structure.CageTreeStructureProvider.
package com.ixtatra.cage.structure

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.vfs.VirtualFile

open class CageTreeStructureProvider : TreeStructureProvider {
    override fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings?): Collection<AbstractTreeNode<*>> = children

    open fun isJsonFileValid(file: VirtualFile): Boolean = isChiselFileValid(file)

    /** Pods belong in a `pods` folder. */
    fun isPodFileValid(file: VirtualFile): Boolean = file.parent?.name == "pods"

    /** PMD test specifications are `*test.json` files in a `tests` folder. */
    fun isChiselFileValid(file: VirtualFile): Boolean = file.parent?.name == "tests" && file.name.endsWith("test.json")
}
