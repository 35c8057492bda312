/*
 * Declares the business object model file type: JSON-language files with the businessobject
 * extension, shown with the shared model icon and using the same string for internal and display
 * names.
 */
package com.ixtatra.sage.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class BusinessObjectFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getIcon(): Icon? {
        return SageIcons.MODEL_ICON
    }

    override fun getName(): String {
        return BusinessObjectFileType.FILE_NAME
    }

    override fun getDefaultExtension(): String {
        return "businessobject"
    }

    override fun getDescription(): String {
        return "Workday Application Business Object"
    }

    override fun getDisplayName(): String {
        return BusinessObjectFileType.FILE_NAME
    }

    companion object {
        /**
         * The one shared instance of this file type, typed explicitly.
         */
        val INSTANCE: BusinessObjectFileType = BusinessObjectFileType()
        const val FILE_NAME = "Business Object"
    }
}
