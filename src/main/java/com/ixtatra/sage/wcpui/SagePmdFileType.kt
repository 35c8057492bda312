package com.ixtatra.sage.wcpui

import com.ixtatra.cage.PmdFileType
import icons.SageIcons
import javax.swing.Icon

/**
 * The type of files associated with Workday PMD files, a type of Sage presentation code.
 */
class SagePmdFileType : PmdFileType() {
    companion object {
        @JvmField
        val INSTANCE = SagePmdFileType()
    }

    override fun getIcon(): Icon? = SageIcons.PRESENTATION_ICON
}
