// Stand-in of the maker's cage library: com.ixtatra.cage.pmd.PmdPsiTraverser.
package com.ixtatra.cage.pmd

import com.intellij.psi.PsiElement
import com.ixtatra.cage.psi.PmdFile
import com.ixtatra.cage.psi.PmdObject

object PmdPsiTraverser {
    /** The first object (depth first) whose id is [tagId]. */
    fun findObjectByTagId(file: PmdFile, tagId: String): PsiElement? = find(file, tagId)

    private fun find(element: PsiElement, tagId: String): PmdObject? {
        if (element is PmdObject && PmdPsiTranslator.getObjectId(element) == tagId) return element
        return element.children.firstNotNullOfOrNull { find(it, tagId) }
    }
}
