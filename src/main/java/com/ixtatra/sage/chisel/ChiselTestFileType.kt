/*
 * Declares a JSON-language file type for presentation metadata tests, with its own icon and name
 * and json as the default extension. The shared INSTANCE is exposed as a static Java field through
 * @JvmField.
 */
package com.ixtatra.sage.chisel

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

open class ChiselTestFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getIcon(): Icon? {
        return SageIcons.PRESENTATION_ICON
    }

    override fun getName(): String {
        return "Presentation MetaData Test"
    }

    override fun getDefaultExtension(): String {
        return "json"
    }

    override fun getDescription(): String {
        return "Presentation MetaData Test"
    }

    companion object {
        @JvmField
      val INSTANCE = ChiselTestFileType()
    }
}
