// Stand-in of the IntelliJ Platform: com.intellij.openapi.updateSettings.impl.UpdateSettingsConfigurable (the Updates page).
package com.intellij.openapi.updateSettings.impl;

public class UpdateSettingsConfigurable {
}
