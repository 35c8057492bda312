/*
 * Declares the IDE file type for security domain model files, which are parsed as JSON and shown
 * with the shared model icon.
 */
package com.ixtatra.sage.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class SecurityDomainFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getIcon(): Icon? {
        return SageIcons.MODEL_ICON
    }

    override fun getName(): String {
        return FILE_NAME
    }

    override fun getDefaultExtension(): String {
        return ".securitydomain"
    }

    override fun getDescription(): String {
        return "Workday Security Domain"
    }

    override fun getDisplayName(): String {
        return FILE_NAME
    }

    companion object {
        const val FILE_NAME = "Security Domain"
        val INSTANCE = SecurityDomainFileType()
    }
}
