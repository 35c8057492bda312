/*
 * Declares the IDE file type for report model files, which the JSON language handles and which
 * show the shared model icon.
 */
package com.ixtatra.sage.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class ReportFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    companion object {
        const val FILE_NAME = "Report"

        /**
         * Exposes INSTANCE as a static field so that Java code can reach the shared instance
         * directly.
         */
        @JvmField
        val INSTANCE = ReportFileType()
    }

    override fun getName(): String {
        return FILE_NAME
    }

    override fun getDescription(): String {
        return "Workday Report Object"
    }

    override fun getDefaultExtension(): String {
        return ".report"
    }

    override fun getIcon(): Icon? {
        return SageIcons.MODEL_ICON
    }

    override fun getDisplayName(): String {
        return FILE_NAME
    }
}
