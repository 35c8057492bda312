// Stand-in of the maker's cage library: the file type of .amd files (JSON text).
package com.ixtatra.cage.amd

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

open class AmdFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "AMD"
    override fun getDescription(): String = "App application definition"
    override fun getDefaultExtension(): String = "amd"
    override fun getIcon(): Icon? = null
}
