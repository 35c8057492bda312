/*
 * Wizard step that picks the source of a new project. For EXISTING_FILES it opens a file chooser
 * at once and, once a file is chosen, shows a placeholder panel that moves the wizard on as soon
 * as it appears. For APP_HUB it shows an AppHubPanel whose combo box lists App Hub apps, and a
 * BLANK source hides the step. getComponent is the only place that assigns appHubPanel, so it must
 * run before validate and updateDataModel; updateDataModel then copies the chosen app's reference
 * id and uuid into the model.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.AppHubApp
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.wizard.SageApplicationWizardStep
import com.ixtatra.sage.wizard.SageWizardContext
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ComponentEvent
import java.awt.event.ComponentListener
import javax.inject.Inject
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class CreateApplicationFromSourceStep(wcpModuleModel: WcpModuleModel, sageWizardContext: SageWizardContext)
    : SageApplicationWizardStep(wcpModuleModel, sageWizardContext) {

    private lateinit var appHubPanel: AppHubPanel
    /**
     * Built once at construction, so the same panel and its listener are reused each time
     * getComponent returns it.
     */
    private val placeholderPanel = createPlaceholderPanel()

    override fun isStepVisible(): Boolean {
        if (wcpModuleModel.projectSource == ProjectSource.BLANK) {
            return false
        }
        return true
    }

    /**
     * With nothing selected, e.g. when the app list is empty, the user is told and stays on this
     * step.
     */
    override fun validate(): Boolean {
        if (wcpModuleModel.projectSource == ProjectSource.APP_HUB && appHubPanel.getSelectedItem() == null) {
            Messages.showErrorDialog("Select an app to import.", "Import from App Hub")
            return false
        }
        return true
    }

    override fun updateDataModel() {
        if (wcpModuleModel.projectSource == ProjectSource.APP_HUB) {
            // appHubPanel is only assigned in getComponent, so this must run after it; validate
            // has made sure an app is selected.
            wcpModuleModel.appHubReferenceId = appHubPanel.getSelectedItem()!!.appHubApp.referenceId
            // A missing app id is stored as an empty string rather than null.
            wcpModuleModel.appHubUuid = appHubPanel.getSelectedItem()!!.appHubApp.id ?: ""
        }
    }

    override fun getComponent(): JComponent {
        if (wcpModuleModel.projectSource == ProjectSource.EXISTING_FILES) {
            // The dialog opens while the component is being requested. Cancelling it returns null,
            // which cancels the whole wizard and leads to the empty JPanel below.
            val chosenFile = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor(), null, null)
            if (chosenFile != null) {
                wcpModuleModel.localFileToInstantiate = chosenFile
                return placeholderPanel
            }
            sageWizardContext.doCancelAction()
        } else if (wcpModuleModel.projectSource == ProjectSource.APP_HUB) {
            appHubPanel = SageInjector.getInstance(AppHubPanel::class.java)
            return appHubPanel
        }
        // Reached when the file choice is cancelled and for any source other than EXISTING_FILES
        // or APP_HUB.
        return JPanel()
    }

    private fun createPlaceholderPanel(): JPanel {
        val placeholderPanel = JPanel()
        placeholderPanel.preferredSize = Dimension(640, 480)

        // componentShown fires when the placeholder becomes visible and moves the wizard straight
        // on, so the user never stays on this step after picking a file. The other callbacks do
        // nothing.
        placeholderPanel.addComponentListener(object: ComponentListener {
            override fun componentShown(e: ComponentEvent?) {
                sageWizardContext.doNextAction()
            }

            override fun componentResized(e: ComponentEvent?) {
            }

            override fun componentHidden(e: ComponentEvent?) {
            }

            override fun componentMoved(e: ComponentEvent?) {
            }

        })
        return placeholderPanel
    }

    class AppHubAppComboItem(val appHubApp: AppHubApp) {
        /**
         * The combo box shows each app by its reference id.
         */
        override fun toString(): String = appHubApp.referenceId
    }

    /**
     * Thin wrapper class for showing a JPanel to the user with a combo box populated with a list of AppHubApps.
     */
    class AppHubPanel @Inject constructor(appHubFetcher: AppHubFetcher): JPanel() {
        private val comboBox = ComboBox<AppHubAppComboItem>()

        init {
            layout = BoxLayout(this, BoxLayout.PAGE_AXIS)

            // Label
            val comboBoxLabel = JLabel("<html><b>Select an app to import</b></html>")
            comboBoxLabel.alignmentX = Component.LEFT_ALIGNMENT
            comboBoxLabel.border = BorderFactory.createEmptyBorder(0, 15, 0, 0)

            // Combo box
            val apps = appHubFetcher.fetchOrderedApplicationEntries().map {
                AppHubAppComboItem(it)
            }.toTypedArray()
            comboBox.model = DefaultComboBoxModel(apps)
            comboBox.preferredSize = Dimension(320, 32)
            comboBox.maximumSize = Dimension(320, 32)

            val comboBoxContainer = JPanel()
            comboBoxContainer.alignmentX = Component.LEFT_ALIGNMENT
            comboBoxContainer.layout = BoxLayout(comboBoxContainer, BoxLayout.X_AXIS)
            comboBoxContainer.add(Box.createRigidArea(Dimension(10, 0)))
            comboBoxContainer.add(comboBox)

            // Add components into layout
            add(Box.createRigidArea(Dimension(0, 20)))
            add(comboBoxLabel)
            add(comboBoxContainer)

            preferredSize = Dimension(640, 480)
        }

        fun getSelectedItem(): AppHubAppComboItem? {
            // The cast is to a nullable type, so an empty combo box yields null instead of
            // throwing.
            return comboBox.selectedItem as AppHubAppComboItem?
        }
    }
}
