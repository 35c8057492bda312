package com.ixtatra.sage.wcpui

import com.ixtatra.cage.actions.pods.PodFileType
import icons.SageIcons
import javax.swing.Icon

/**
 * The type of files associated with Workday POD files.
 */
class SagePodFileType : PodFileType() {
    companion object {
        @JvmField
        val INSTANCE = SagePodFileType()
    }

    override fun getIcon(): Icon? = SageIcons.PRESENTATION_ICON
}
