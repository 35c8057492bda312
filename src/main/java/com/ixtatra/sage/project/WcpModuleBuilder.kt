/*
 * Runs the new-module wizard and writes the initial application into the module's content root.
 * One WcpModuleModel is handed to every wizard step, which fill it in, and setupRootModel reads it
 * afterwards. SageWizardContext is created once, by whichever of getCustomOptionsStep or
 * createWizardSteps runs first, so all steps share the same context.
 */
package com.ixtatra.sage.project

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ui.configuration.ModulesProvider
import com.ixtatra.sage.wizard.SageWizardContext
import javax.swing.JLabel
import javax.swing.border.EmptyBorder

class WcpModuleBuilder : ModuleBuilder() {

    private val applicationInstantiator = WcpApplicationInstantiator()
    private val applicationFileInstantiator = SageApplicationFileInstantiator()
    /**
     * Set only through initializeContext, which both step-building methods call before they read
     * it.
     */
    private lateinit var sageWizardContext : SageWizardContext

    /**
     * The wizard steps write the user's choices into this model, and setupRootModel reads them.
     */
    private val wcpModuleModel = WcpModuleModel()

    override fun getModuleType(): ModuleType<*> {
        return WcpModuleType.getInstance()
    }

    override fun setupRootModel(rootModel: ModifiableRootModel) {
        // If no content entry or root file is available, no files are written.
        val rootContentEntry = doAddContentEntry(rootModel) ?: return
        val root = rootContentEntry.file ?: return
        // A synchronous, recursive refresh, so the virtual file system matches the disk before any
        // files are created.
        root.refresh(false, true)

        // Application files are written before the application itself is instantiated into the
        // same root.
        applicationFileInstantiator.instantiate(root, wcpModuleModel)

        applicationInstantiator.instantiateApplication(wcpModuleModel, root, rootModel.project)
    }

    override fun getCustomOptionsStep(context: WizardContext, parentDisposable: Disposable?): ModuleWizardStep {
        initializeContext(context)
        return ProjectSourceSelectionStep(wcpModuleModel, sageWizardContext)
    }

    override fun modifySettingsStep(settingsStep: SettingsStep): ModuleWizardStep? {
        // The safe call leaves the step unchanged when it has no name and location settings.
        settingsStep.moduleNameLocationSettings?.moduleName = "WorkdayExtendApps"

        val descriptionLabel = JLabel("Workday recommends storing all your projects in the same directory for ease of access. Local storage does not affect storage with App Hub.")
        // Adds 20 pixels of space above the label and none on the other sides.
        descriptionLabel.border = EmptyBorder(20, 0, 0, 0)
        settingsStep.addSettingsComponent(descriptionLabel)

        return super.modifySettingsStep(settingsStep)
    }

    override fun createWizardSteps(wizardContext: WizardContext, modulesProvider: ModulesProvider): Array<ModuleWizardStep> {
        initializeContext(wizardContext)

        // Steps run in this order: template choice, creation from a source, then module settings.
        return arrayOf(WcpTemplateModuleStep(wcpModuleModel, sageWizardContext), CreateApplicationFromSourceStep(wcpModuleModel, sageWizardContext), WcpModuleStep(wcpModuleModel, sageWizardContext))
    }

    private fun initializeContext(wizardContext : WizardContext){
        // A later call keeps the first context and ignores its own WizardContext, so every step
        // shares one instance.
        if(!::sageWizardContext.isInitialized) {
            sageWizardContext = SageWizardContext(wizardContext)
        }
    }
}
