/*
 * Holds the plug-in's icons as fields that are each loaded once, when SageIcons is first used,
 * from a PNG under /icons named after the key passed to load.
 */
package icons

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * The plug-in's icons, loaded from /icons on the class path. Icons are 16 px except APP_ICON_64.
 */
object SageIcons {
    @JvmField val APP_ICON: Icon = load("app")
    @JvmField val APP_ICON_64: Icon = load("app64")
    @JvmField val MODEL_ICON: Icon = load("model")
    @JvmField val PRESENTATION_ICON: Icon = load("presentation")
    @JvmField val ATTRIBUTES_ICON: Icon = load("attributes")
    @JvmField val VIEW_ICON: Icon = load("view")
    @JvmField val DIFF_ICON: Icon = load("diff")
    @JvmField val DOWNLOAD_ICON: Icon = load("download")
    @JvmField val UPLOAD_ICON: Icon = load("upload")
    @JvmField val VALIDATE_ICON: Icon = load("validate")
    @JvmField val BLANK_DARK_ICON: Icon = load("blank_dark")
    @JvmField val BLANK_LIGHT_ICON: Icon = load("blank_light")
    @JvmField val APPHUB_DARK_ICON: Icon = load("apphub_dark")
    @JvmField val APPHUB_LIGHT_ICON: Icon = load("apphub_light")
    @JvmField val LOCAL_FILE_DARK_ICON: Icon = load("localFile_dark")
    @JvmField val LOCAL_FILE_LIGHT_ICON: Icon = load("localFile_light")

    /**
     * The class argument gives IconLoader the class loader to resolve the path with, so
     * load("app") reads /icons/app.png from the plug-in's own resources.
     */
    private fun load(name: String): Icon = IconLoader.getIcon("/icons/$name.png", SageIcons::class.java)
}
