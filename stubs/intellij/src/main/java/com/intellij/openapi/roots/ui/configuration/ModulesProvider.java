// Stand-in of the IntelliJ Platform: com.intellij.openapi.roots.ui.configuration.ModulesProvider.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;

public interface ModulesProvider {
  Module[] getModules();
}
