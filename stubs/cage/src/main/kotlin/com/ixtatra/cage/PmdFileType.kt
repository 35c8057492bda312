// Stand-in of the maker's cage library: the file type of .pmd page files (JSON text).
package com.ixtatra.cage

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.PsiManager
import com.ixtatra.cage.psi.PmdFileImpl
import javax.swing.Icon

open class PmdFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "PMD"
    override fun getDescription(): String = "Page definition"
    override fun getDefaultExtension(): String = "pmd"
    override fun getIcon(): Icon? = null

    init {
        // Page files get the PMD PSI (PmdFile, PmdObject, PmdStr) instead of the JSON one.
        PsiManager.registerFileParser(PmdFileType::class.java) { project, file, text, type -> PmdFileImpl(project, file, text, type) }
    }
}
