package com.ixtatra.sage.wcpui

import com.ixtatra.cage.smd.SmdFileType
import icons.SageIcons
import javax.swing.Icon

/**
 * The type of files associated with Workday SMD files, a type of Sage presentation code.
 */
class SageSmdFileType : SmdFileType() {
    companion object {
        @JvmField
        val INSTANCE = SageSmdFileType()
    }

    override fun getIcon(): Icon? = SageIcons.PRESENTATION_ICON
}
