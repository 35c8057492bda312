package com.ixtatra.sage.widgets

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.JBCardLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Really basic dialog class to use for our slightly enhanced wizard dialogs.
 * Adds previous button functionality to a dialog with a set of wizard steps.
 */
class SageWizardDialogWrapper(project: Project, private val wizardSteps: List<ModuleWizardStep>) :
        DialogWrapper(project, false, DialogWrapper.IdeModalityType.PROJECT) {
    private val contentPanel = JPanel(JBCardLayout())
    private val previousAction = PreviousAction()
    private var currentStep = -1
    /**
     * Maps each step component to its card id. Ids are step indices as strings, so "2" is the
     * third step.
     */
    private val componentToIdMap: MutableMap<Component, String> = LinkedHashMap()

    init {
        // DialogWrapper.init() builds the window, which calls createCenterPanel and createActions.
        init()
        if (wizardSteps.isEmpty()) {
            throw IllegalStateException("Cannot create a wizard dialog with 0 steps")
        }

        // setup the panels for each of the wizard steps
            currentStep = 0
        for (i in wizardSteps.indices) {
            val stepComponent = wizardSteps[i].getComponent()
            val componentId = i.toString()
            // Every card gets the same fixed preferred size, so the dialog does not resize when
            // steps swap.
            stepComponent.preferredSize = Dimension(640, 480)
            contentPanel.add(stepComponent, componentId)
            componentToIdMap[stepComponent] = componentId
        }

        // Find the first non-hidden step
        for (step in wizardSteps) {
            // Skips leading hidden steps. After this loop, currentStep is the index of the first
            // visible step.
            if (step.isStepVisible) break
            this.currentStep++
        }

        (contentPanel.layout as CardLayout).show(contentPanel, currentStep.toString())

        // Update next/previous button enabled state
        updateButtons()
        repaint()
    }

    override fun createCenterPanel(): JComponent? {
        return contentPanel
    }

    override fun createActions(): Array<Action> {
        // The Previous button is created from this action, so getButton(previousAction) in
        // updateButtons can find it.
        return arrayOf(okAction, cancelAction, previousAction)
    }

    fun doNextAction() {
        doOKAction()
    }

    /**
     * OK acts as Next. The dialog closes only after the last visible step. If validation fails,
     * the user stays on the current step.
     */
    override fun doOKAction() {
        val currentWizardStep = wizardSteps[currentStep]
        // first validate that the fields in the current step are valid
        if (!currentWizardStep.validate()) {
            return
        }

        // update the underlying model for the dialog based off the values in the current step
        currentWizardStep.updateDataModel()

        // This is were you would do final dialog validation before swapping card layouts.
        if (currentStep == wizardSteps.size - 1) {
            // close the dialog once we run out of steps.
            close(OK_EXIT_CODE)
        } else {
            // move on to the next step
            currentStep++
            // Find the next non-hidden step or reach the end of the wizard.
            while (currentStep < wizardSteps.size && !wizardSteps[currentStep].isStepVisible) {
                // Hidden steps are skipped without being validated, and their data model is not
                // updated.
                currentStep++
            }
            // no visible step left, so the wizard is finished
            if (currentStep == wizardSteps.size) {
                close(OK_EXIT_CODE)
                return
            }
        }

        val componentId = wizardStepComponentId
        (contentPanel.layout as JBCardLayout).swipe(contentPanel, componentId, JBCardLayout.SwipeDirection.FORWARD)
        updateButtons()
        repaint()
    }

    /**
     * A step may return a different component than the one registered at construction. That new
     * component is added under the next free id, for example "3" when three cards exist.
     */
    private val wizardStepComponentId: String
        private get() {
            val stepComponent = wizardSteps[currentStep].getComponent()
            var componentId = componentToIdMap[stepComponent]
            if (componentId == null) {
                componentId = componentToIdMap.size.toString()
                contentPanel.add(stepComponent, componentId)
                componentToIdMap[stepComponent] = componentId
            }
            return componentId
        }

    private fun updateButtons() {
        // See if there are any non-hidden (visible) steps after the current step
        var hasVisibleNextStep = false
        for (i in currentStep + 1 until wizardSteps.size) {
            if (wizardSteps[i].isStepVisible) {
                hasVisibleNextStep = true
                break
            }
        }

        // If there are any visible steps next, the button text should be "Next", else, the button text should be "Finish"
        if (hasVisibleNextStep) {
            setOKButtonText("Next")
        } else {
            setOKButtonText("Finish")
        }

        // See if there are any non-hidden (visible) steps before the current step
        var hasVisiblePreviousStep = false
        for (i in currentStep - 1 downTo 0) {
            if (wizardSteps[i].isStepVisible) {
                hasVisiblePreviousStep = true
                break
            }
        }

        // If there are any visible steps before, enable the "Previous" action, else, disable.
        val button = getButton(previousAction)
        button?.isEnabled = hasVisiblePreviousStep
    }

    /**
     * Starts disabled. updateButtons enables it once a visible earlier step exists.
     */
    private inner class PreviousAction : DialogWrapperAction("Previous") {
        init {
            enabled = false
        }

        override fun doAction(e: ActionEvent) {
            var previousStep = currentStep - 1
            // Go to previous step if it is visible, keep going until we hit a visible step; with none before, stay.
            while (previousStep >= 0 && !wizardSteps[previousStep].isStepVisible) {
                previousStep--
            }
            if (previousStep < 0) return
            currentStep = previousStep

            val componentId = wizardStepComponentId

            updateButtons()
            (contentPanel.layout as JBCardLayout).swipe(contentPanel, componentId, JBCardLayout.SwipeDirection.BACKWARD)
        }

        override fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        override fun isEnabled(): Boolean {
            return enabled
        }
    }
}
