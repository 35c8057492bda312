// Stand-in of the maker's cage library: the file type of .orchestration files (JSON, shown read-only).
package com.ixtatra.cage

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

class OrchestrationFileType private constructor() : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "Orchestration"
    override fun getDescription(): String = "Orchestration"
    override fun getDefaultExtension(): String = "orchestration"
    override fun getIcon(): Icon? = null

    companion object {
        @JvmField
        val INSTANCE = OrchestrationFileType()
    }
}
