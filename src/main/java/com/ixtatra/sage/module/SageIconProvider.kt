/*
 * Supplies the icons that the shared module shows for app actions. Several actions reuse the
 * presentation icon, and the three create-app icons choose a dark or light variant according to
 * the current theme.
 */
package com.ixtatra.sage.module

import com.intellij.util.ui.UIUtil
import com.ixtatra.cage.module.IconProvider
import icons.SageIcons
import javax.swing.Icon

class SageIconProvider : IconProvider {
    override fun getAmdIcon(): Icon {
        return SageIcons.PRESENTATION_ICON
    }

    override fun getAppIcon(): Icon {
        return SageIcons.APP_ICON
    }

    override fun getBrowserIcon(): Icon {
        return SageIcons.VIEW_ICON
    }

    override fun getDiffIcon(): Icon {
        return SageIcons.DIFF_ICON
    }

    override fun getFetchIcon(): Icon {
        return SageIcons.DOWNLOAD_ICON
    }

    override fun getPushIcon(): Icon {
        return SageIcons.UPLOAD_ICON
    }

    /**
     * Pods, PMD, SMD and AMD all return PRESENTATION_ICON, so changing that icon changes all four.
     */
    override fun getPodsIcon(): Icon {
        return SageIcons.PRESENTATION_ICON
    }

    override fun getPmdIcon(): Icon {
        return SageIcons.PRESENTATION_ICON
    }

    override fun getSmdIcon(): Icon {
        return SageIcons.PRESENTATION_ICON
    }

    override fun getValidateIcon(): Icon {
        return SageIcons.VALIDATE_ICON
    }

    /**
     * The theme is checked on every call, so a theme switch shows the matching variant the next
     * time. These three methods are not overrides of IconProvider, so callers need a
     * SageIconProvider reference to use them.
     */
    fun getCreateBlankAppIcon(): Icon {
        return if (UIUtil.isUnderDarcula()) SageIcons.BLANK_DARK_ICON else SageIcons.BLANK_LIGHT_ICON
    }

    fun getCreateAppHubAppIcon(): Icon {
        return if (UIUtil.isUnderDarcula()) SageIcons.APPHUB_DARK_ICON else SageIcons.APPHUB_LIGHT_ICON
    }

    fun getCreateExistingAppIcon(): Icon {
        return if (UIUtil.isUnderDarcula()) SageIcons.LOCAL_FILE_DARK_ICON else SageIcons.LOCAL_FILE_LIGHT_ICON
    }

    override fun getAppIconLarge(): Icon {
        return SageIcons.APP_ICON_64
    }
}
