// Stand-in of the maker's cage library: icons.CageIcons (blank 16 px placeholder images).
package icons

import javax.swing.Icon
import javax.swing.ImageIcon

object CageIcons {
    private fun load(name: String): Icon = ImageIcon(CageIcons::class.java.getResource("/icons/cage/$name.png"))

    @JvmField val PLAY_ICON: Icon = load("play")
}
