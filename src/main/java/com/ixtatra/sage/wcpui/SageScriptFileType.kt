/*
 * Declares the file type for WelLanguage files, giving it a name, a description, the default
 * extension "script", the shared presentation icon and one shared INSTANCE.
 */
package com.ixtatra.sage.wcpui

import com.intellij.openapi.fileTypes.LanguageFileType
import com.ixtatra.cage.WelLanguage
import icons.SageIcons
import javax.swing.Icon

/**
 * The type of files associated with Workday Sage script code.
 */
class SageScriptFileType : LanguageFileType(WelLanguage) {
    override fun getName(): String = "Workday Script"

    override fun getDescription(): String = "Workday Script File"

    @Suppress("SpellCheckingInspection")
    override fun getDefaultExtension(): String = "script"

    override fun getIcon(): Icon? = SageIcons.PRESENTATION_ICON

    /**
     * FILE_NAME holds the same text that getName returns as a literal.
     */
    override fun getDisplayName(): String = FILE_NAME

    companion object {
        @JvmField
        val INSTANCE = SageScriptFileType()
        const val FILE_NAME = "Workday Script"
    }
}
