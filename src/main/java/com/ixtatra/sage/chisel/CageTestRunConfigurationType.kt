/*
 * Registers the VPS test run configuration type, which exposes one factory shared through its
 * companion object.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import icons.CageIcons
import javax.swing.Icon

class CageTestRunConfigurationType : ConfigurationType {
  override fun getIcon(): Icon {
    return CageIcons.PLAY_ICON
  }

  override fun getConfigurationTypeDescription(): String {
    return "VPS Testing Framework Run Configuration"
  }

  override fun getId(): String {
    return NAME
  }

  override fun getDisplayName(): String {
    return "VPS Test"
  }

  override fun getConfigurationFactories(): Array<ConfigurationFactory> {
    return arrayOf(configurationFactory)
  }

  /**
   * NAME serves both as this type's id and as the framework name that CageConsoleProperties passes
   * to the test console.
   */
  companion object {
    val NAME = "VPSTestRunConfiguration"
    val configurationFactory = TestRunConfigurationFactory()
  }
}
