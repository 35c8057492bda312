/*
 * Hides project view nodes in modules of type PMD_MODULE_TYPE or WCP_MODULE_TYPE, keeping only
 * recognised application files and most directories. modify finds the module that holds the
 * project base directory, and in any other module it returns the children unchanged. File nodes
 * pass by extension, and pod, json and attributes files get an extra check. Directory nodes are
 * dropped when their names start with a dot or are schemas.
 */
package com.ixtatra.sage.project

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.structure.CageTreeStructureProvider
import com.ixtatra.sage.actions.attributes.CreateAttributesFileAction

class SageTreeStructureProvider : CageTreeStructureProvider() {

    override fun modify(
        parent: AbstractTreeNode<*>,
        children: Collection<AbstractTreeNode<*>>,
        settings: ViewSettings?
    ): Collection<AbstractTreeNode<*>> {
        val project = parent.project ?: return children
        // The module comes from the project base directory, not from the parent node, so every
        // node in the tree is either filtered or left alone. A missing project or module also
        // means no filtering.
        val module = ModuleUtilCore.findModuleForFile(project.baseDir, project) ?: return children
        if (module.moduleTypeName != "PMD_MODULE_TYPE" && module.moduleTypeName != "WCP_MODULE_TYPE") return children
        // Builds a new mutable list and leaves the input collection as it was; for example,
        // children app.pmd, notes.txt and a .git directory reduce to just app.pmd.
        return children.filter {
            return@filter when (it) {
                is PsiFileNode -> {
                    val virtualFile = it.virtualFile
                    when {
                        virtualFile == null -> false
                        virtualFile.extension == "pmd" -> true
                        virtualFile.extension == "smd" -> true
                        virtualFile.extension == "amd" -> true
                        virtualFile.extension == "script" -> true
                        virtualFile.extension == "card" -> true
                        // Covers the six model extensions listed in the companion's
                        // isValidModelFile.
                        isValidModelFile(virtualFile.extension) -> true
                        virtualFile.extension == "properties" -> true
                        // Pod files are kept only if the inherited isPodFileValid accepts them.
                        virtualFile.extension == "pod" -> isPodFileValid(virtualFile)
                        virtualFile.extension == "json" -> isJsonFileValid(virtualFile)
                        virtualFile.extension == "orchestration" -> true
                        // Attributes files are kept only by location and default-file status,
                        // checked in isAttributesFileValid.
                        virtualFile.extension == "attributes" -> isAttributesFileValid(virtualFile)
                        else -> virtualFile.isDirectory
                    }
                }
                is PsiDirectoryNode -> {
                    val virtualFile = it.virtualFile
                    when {
                        virtualFile == null -> false
                        virtualFile.name.startsWith(".") -> false
                        virtualFile.name == "schemas" -> false
                        virtualFile.extension == "pod" -> true
                        else -> true
                    }
                }
                else -> true
            }
        }.toMutableList()
    }

    /**
     * Accepts exactly two fixed JSON file names and otherwise defers to the inherited
     * isChiselFileValid.
     */
    override fun isJsonFileValid(file: VirtualFile): Boolean {
        return file.name == "externalLabelCollections.json"
                || file.name == "appManifest.json"
                || isChiselFileValid(file)
    }

    /**
     * All three conditions must hold: the parent is a directory, the parent is named attributes,
     * and CreateAttributesFileAction recognises the file as the default attributes file.
     */
    private fun isAttributesFileValid(file: VirtualFile): Boolean {
        return file.parent.isDirectory && file.parent.name == "attributes" && CreateAttributesFileAction.isDefaultAttributesFile(file)
    }

    companion object {

        /**
         * Kept in the companion so other code can call it without an instance; a null extension
         * matches none of the names and gives false.
         */
        fun isValidModelFile(fileExtension : String?): Boolean {
            return fileExtension == "businessobject"
                    || fileExtension == "businessprocess"
                    || fileExtension == "securitydomain"
                    || fileExtension == "attachment"
                    || fileExtension == "task"
                    || fileExtension == "report"
        }

    }

}
