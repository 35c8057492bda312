// Stand-in of the maker's cage library: the file type of .smd files (JSON text).
package com.ixtatra.cage.smd

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

open class SmdFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "SMD"
    override fun getDescription(): String = "App site definition"
    override fun getDefaultExtension(): String = "smd"
    override fun getIcon(): Icon? = null
}
