package com.ixtatra.sage.wcpui

import com.ixtatra.cage.amd.AmdFileType
import icons.SageIcons
import javax.swing.Icon

/**
 * The type of files associated with Workday AMD files, a type of Sage presentation code.
 */
class SageAmdFileType : AmdFileType() {
    companion object {
        @JvmField
        val INSTANCE = SageAmdFileType()
    }

    override fun getIcon(): Icon? = SageIcons.PRESENTATION_ICON
}
