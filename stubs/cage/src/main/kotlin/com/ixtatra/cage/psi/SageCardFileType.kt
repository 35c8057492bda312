// Stand-in of the maker's cage library: the file type of .card files (JSON text).
package com.ixtatra.cage.psi

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

object SageCardFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "Card"
    override fun getDescription(): String = "App card"
    override fun getDefaultExtension(): String = "card"
    override fun getIcon(): Icon? = null
}
