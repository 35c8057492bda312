/*
 * Declares the attachment model file type: JSON-language files with the attachment extension,
 * shown with the shared model icon and reporting one string as both internal and display name.
 */
package com.ixtatra.sage.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import icons.SageIcons
import javax.swing.Icon

class AttachmentFileType: LanguageFileType(JsonLanguage.INSTANCE) {

    override fun getName(): String { return AttachmentFileType.FILE_NAME }

    override fun getDefaultExtension(): String { return "attachment" }

    override fun getDescription(): String { return "Workday Application Attachment" }

    override fun getIcon(): Icon? { return SageIcons.MODEL_ICON }

    override fun getDisplayName(): String { return AttachmentFileType.FILE_NAME }

    companion object {
        /**
         * The one shared instance of this file type.
         */
        val INSTANCE = AttachmentFileType()
        const val FILE_NAME = "Attachment"
    }
}
