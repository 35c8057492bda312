package com.ixtatra.sage.widgets.deployDialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.ixtatra.sage.widgets.DeployProgressBarPanel
import com.ixtatra.sage.widgets.DeployWorker
import com.ixtatra.sage.widgets.ViewApplicationAction
import com.ixtatra.wcptools.auth.io.TenantConfig
import java.awt.BorderLayout
import java.util.concurrent.ExecutionException
import javax.swing.Action
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingWorker

/**
 * Builds the deploy dialog: progress and status of a DeployWorker, the app URL, a "View App"
 * button and a Close button. Without a worker it is the view-only dialog, whose caller enables
 * the buttons and removes the progress area.
 */
class DeployDialogBuilder {
    private lateinit var dialog: DeployDialog
    private var deployWorker: DeployWorker? = null

    fun createDeployDialog(
        project: Project,
        title: String,
        appUrl: String?,
        tenantConfig: TenantConfig,
        appId: String,
        orgName: String,
        deployWorker: DeployWorker?,
        doNotAskOption: DeployDoNotAskOption?
    ): DeployDialogBuilder {
        val progressPanel = DeployProgressBarPanel(appUrl, appId, tenantConfig, orgName, deployWorker != null)
        dialog = DeployDialog(project, title, progressPanel, ViewApplicationAction(appUrl, appId), doNotAskOption)
        this.deployWorker = deployWorker
        if (deployWorker != null) {
            deployWorker.addPropertyChangeListener { event ->
                when (event.propertyName) {
                    DeployWorker.STATUS_PROPERTY -> progressPanel.setStatus(event.newValue.toString())
                    "progress" -> progressPanel.setProgressBarValue(event.newValue as Int)
                    "state" -> if (event.newValue == SwingWorker.StateValue.DONE) onDeployDone(deployWorker, progressPanel)
                }
            }
        }
        return this
    }

    /**
     * Starts the deploy, if any, and shows the modal dialog.
     */
    fun show() {
        deployWorker?.execute()
        dialog.show()
    }

    fun enableDialogButtons() {
        dialog.enableButtons(viewApp = true)
    }

    /**
     * Hides the empty rows left where the progress bar and status would be.
     */
    fun removeProgressBarSpace() {
        dialog.progressPanel.components.filter { it is JPanel && it.componentCount == 0 }.forEach { it.isVisible = false }
        dialog.progressPanel.revalidate()
    }

    /**
     * A successful deploy shows the success text and enables both buttons. A failure shows its
     * message as the status and enables only Close.
     */
    private fun onDeployDone(worker: DeployWorker, progressPanel: DeployProgressBarPanel) {
        val deployed = try {
            worker.get() == true
        } catch (e: ExecutionException) {
            progressPanel.setStatus(e.cause?.message ?: "Deploy failed")
            false
        } catch (e: Exception) {
            false
        }
        if (deployed) {
            progressPanel.enableSuccessfulDeployTextArea()
        }
        dialog.enableButtons(viewApp = deployed)
    }

    private class DeployDialog(
        project: Project,
        title: String,
        val progressPanel: DeployProgressBarPanel,
        private val viewAction: ViewApplicationAction,
        private val doNotAskOption: DeployDoNotAskOption?
    ) : DialogWrapper(project, false, DialogWrapper.IdeModalityType.PROJECT) {
        private val doNotAskCheckBox = doNotAskOption?.let { JCheckBox(it.doNotShowMessage, !it.isToBeShown()) }

        init {
            setTitle(title)
            setOKButtonText("Close")
            init()
            getButton(okAction)?.isEnabled = false
        }

        override fun createCenterPanel(): JComponent {
            val panel = JPanel(BorderLayout())
            panel.add(progressPanel, BorderLayout.CENTER)
            doNotAskCheckBox?.let { panel.add(it, BorderLayout.SOUTH) }
            return panel
        }

        override fun createActions(): Array<Action> = arrayOf(viewAction, okAction)

        /**
         * ViewApplicationAction does not notify its button, so the button is enabled directly.
         */
        fun enableButtons(viewApp: Boolean) {
            viewAction.isEnabled = viewApp
            getButton(viewAction)?.isEnabled = viewApp
            getButton(okAction)?.isEnabled = true
        }

        override fun doOKAction() {
            applyDoNotAsk()
            super.doOKAction()
        }

        override fun doCancelAction() {
            applyDoNotAsk()
            super.doCancelAction()
        }

        private fun applyDoNotAsk() {
            doNotAskCheckBox?.let { doNotAskOption?.setToBeShown(!it.isSelected) }
        }
    }
}
