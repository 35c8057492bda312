// Stand-in of the maker's cage library: the file type of .pod files (JSON text).
package com.ixtatra.cage.actions.pods

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

open class PodFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "POD"
    override fun getDescription(): String = "App reusable page fragment (pod)"
    override fun getDefaultExtension(): String = "pod"
    override fun getIcon(): Icon? = null
}
