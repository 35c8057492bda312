package com.ixtatra.sage.widgets.deployDialog

import com.ixtatra.cage.widget.DeployDialogState

/**
 * The deploy dialog's "don't show again" choice. Turning it off makes later deploys run in the
 * background and log to the tool window; logging out turns the dialog back on.
 */
class DeployDoNotAskOption {
    val doNotShowMessage: String = "Don't show this dialog again; deploy in the background"

    fun isToBeShown(): Boolean = DeployDialogState.getIsVisible()

    fun setToBeShown(toBeShown: Boolean) {
        DeployDialogState.setIsVisible(toBeShown)
    }
}
