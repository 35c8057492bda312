package com.ixtatra.sage

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.wcpui.doctor.json.ObjectMapperProvider

/**
 * Touches the shared object mapper and the injector so that they are initialized at project startup.
 */
class ClassloaderHackStartupActivity : StartupActivity, DumbAware {
  /**
   * Reading the mapper and referencing the injector forces both to initialize during startup; the
   * values themselves are discarded.
   */
  override fun runActivity(project: Project) {
    ObjectMapperProvider.getInstance().baseObjectMapper
    val injector = SageInjector
  }
}
