/*
 * Base for wizard steps that share one module model and one Sage wizard context.
 */
package com.ixtatra.sage.wizard

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.ixtatra.sage.project.WcpModuleModel

abstract class SageApplicationWizardStep(
  val wcpModuleModel: WcpModuleModel,
  val sageWizardContext: SageWizardContext,
) : ModuleWizardStep()
