/*
 * Declares the business process model file type: JSON-language files with the businessprocess
 * extension and the shared model icon, using the same string for internal and display names.
 */
package com.ixtatra.sage.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class BusinessProcessFileType: LanguageFileType(JsonLanguage.INSTANCE) {

    override fun getName(): String { return BusinessProcessFileType.FILE_NAME }

    override fun getDefaultExtension(): String { return "businessprocess" }

    override fun getDescription(): String { return "Workday Application Business Process" }

    override fun getIcon(): Icon? { return SageIcons.MODEL_ICON }

    override fun getDisplayName(): String { return BusinessProcessFileType.FILE_NAME }

    companion object {
        /**
         * The one shared instance of this file type, typed explicitly.
         */
        val INSTANCE: BusinessProcessFileType = BusinessProcessFileType()
        const val FILE_NAME = "Business Process"
    }
}
