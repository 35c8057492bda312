/*
 * Passes next and cancel requests to the IDE wizard found under AbstractWizard.KEY in the optional
 * WizardContext, then to the dialog wrapper if one is set; either, both or neither may receive
 * them.
 */
package com.ixtatra.sage.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.sage.widgets.SageWizardDialogWrapper

class SageWizardContext(
  private val wizardContext: WizardContext? = null,
  val root: VirtualFile? = null,
) {
  var sageWizardDialogWrapper: SageWizardDialogWrapper? = null

  fun doNextAction() {
    if (wizardContext != null) {
      val wizard = wizardContext.getUserData(AbstractWizard.KEY)
      if (wizard != null) {
        wizard.proceedToNextStep()
      }
    }

    // This is not an else branch: when both hosts are present, each one advances.
    sageWizardDialogWrapper?.doNextAction()
  }

  fun doCancelAction() {
    if (wizardContext != null) {
      val wizard = wizardContext.getUserData(AbstractWizard.KEY)
      if (wizard != null) {
        wizard.doCancelAction()
      }
    }

    sageWizardDialogWrapper?.doCancelAction()
  }

  fun isCreatingNewProject(): Boolean = wizardContext != null
}
