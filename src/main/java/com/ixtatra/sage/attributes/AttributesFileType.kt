/*
 * Registers files with the attributes extension as a JSON-language file type named Attributes,
 * shown with the Sage attributes icon.
 */
package com.ixtatra.sage.attributes

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class AttributesFileType : LanguageFileType(JsonLanguage.INSTANCE) {

    override fun getName(): String {
        return "Attributes"
    }

    override fun getDescription(): String {
        return "Workday Attributes Object"
    }

    override fun getDefaultExtension(): String {
        return "attributes"
    }

    override fun getIcon(): Icon? {
        return SageIcons.ATTRIBUTES_ICON
    }

    companion object {
        /**
         * Exposes the single shared instance as a static field for Java callers.
         */
        @JvmField
        val INSTANCE = AttributesFileType()
    }
}
