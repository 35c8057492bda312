// Stand-in of the IntelliJ Platform: com.intellij.ide.plugins.PluginManagerConfigurable (the "Plugins" settings page, named by class).
package com.intellij.ide.plugins;

public class PluginManagerConfigurable {
}
