// Stand-in of the maker's cage library: the file type of .pmd page files (JSON text).
package com.ixtatra.cage

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.psi.PmdFileImpl
import javax.swing.Icon

open class PmdFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "PMD"
    override fun getDescription(): String = "Page definition"
    override fun getDefaultExtension(): String = "pmd"
    override fun getIcon(): Icon? = null

    /** The host builds a page's PSI with this: the PMD PSI instead of the plain JSON one. */
    fun createPsiFile(project: Project, file: VirtualFile, text: String) = PmdFileImpl(project, file, text, this)
}
