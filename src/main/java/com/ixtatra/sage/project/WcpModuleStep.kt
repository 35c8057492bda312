/*
 * Builds the wizard page where the user enters an app name, a reference id and a description. Each
 * field is paired with its own error label and AppInfoVerifier. The init block sizes the inputs,
 * sets the verifiers as Swing input verifiers so they also run when focus tries to leave a field,
 * and stacks headings, help text, error labels and inputs top to bottom in one panel. validate
 * runs all three verifiers and passes only if each one does, while updateDataModel copies the
 * three texts into the model held by the base step.
 */
package com.ixtatra.sage.project

import com.intellij.ui.components.JBScrollPane
import com.ixtatra.sage.validator.AppInfoType
import com.ixtatra.sage.validator.AppInfoVerifier
import com.ixtatra.sage.widgets.PlaceholderTextField
import com.ixtatra.sage.wizard.SageApplicationWizardStep
import com.ixtatra.sage.wizard.SageWizardContext

import java.awt.Dimension
import java.awt.Font

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.border.EmptyBorder

class WcpModuleStep(wcpModuleModel: WcpModuleModel,
                        sageWizardContext: SageWizardContext
        )
    : SageApplicationWizardStep(wcpModuleModel, sageWizardContext) {

    private val contentPanel: JPanel = JPanel()
    private val appNameInput: PlaceholderTextField = PlaceholderTextField(JTextField(), "My Workday Extend App")
    private val referenceIdInput: PlaceholderTextField = PlaceholderTextField(JTextField(), "myWorkdayExtendApp")
    /**
     * The description uses a text area for multi-line input, so it is shown through the scroll
     * pane below rather than added directly.
     */
    private val appDescriptionInput = PlaceholderTextField(JTextArea(), "Describe your app here.")
    /**
     * The scroll pane wraps the same text area that the placeholder field controls, so placeholder
     * handling and scrolling act on one component.
     */
    private val appDescriptionScrollInput = JBScrollPane(appDescriptionInput.textComponent)
    private val appNameErrorLabel = JLabel()
    private val refIdErrorLabel = JLabel()
    private val appDescriptionErrorLabel = JLabel()
    /**
     * Each verifier is tied to the error label that sits just above its own field in the panel.
     */
    private val appNameInputVerifier = AppInfoVerifier(AppInfoType.APP_NAME, appNameErrorLabel, sageWizardContext)
    private val refIdInputVerifier = AppInfoVerifier(AppInfoType.REF_ID, refIdErrorLabel, sageWizardContext)
    private val appDescriptionInputVerifier = AppInfoVerifier(AppInfoType.APP_DESCRIPTION, appDescriptionErrorLabel, sageWizardContext)

    /**
     * All three verify calls are made into locals before being combined, so every field is checked
     * even when an earlier one fails; putting them straight into the && would skip the later
     * checks.
     */
    override fun validate(): Boolean {
        val isAppNameValid = appNameInputVerifier.verify(appNameInput)
        val isReferenceIdValid = refIdInputVerifier.verify(referenceIdInput)
        val isAppDescriptionValid = appDescriptionInputVerifier.verify(appDescriptionInput)

        return isReferenceIdValid && isAppNameValid  && isAppDescriptionValid
    }

    override fun getComponent(): JComponent {
        return contentPanel
    }

    /**
     * Copies the texts as they are, without trimming, and writes only the three fields this page
     * owns, leaving the source and template settings of the model untouched.
     */
    override fun updateDataModel() {
        wcpModuleModel.appName = appNameInput.text
        wcpModuleModel.referenceId = referenceIdInput.text
        wcpModuleModel.appDescription = appDescriptionInput.text
    }

    /**
     * These accessors expose the input wrappers to code outside the step.
     */
    fun getAppNameInput() = appNameInput

    fun getRefIdInput() = referenceIdInput

    fun getAppDescriptionInput() = appDescriptionInput

    init {
        // Every stacked component gets the same alignment value so they line up with one another
        // in the BoxLayout.
        appNameInput.textComponent.alignmentX = -0.9f
        referenceIdInput.textComponent.alignmentX = -0.9f
        appDescriptionInput.textComponent.alignmentX = -0.9f
        appDescriptionScrollInput.alignmentX = -0.9f

        // BoxLayout stretches components up to their maximum size, so capping it keeps the
        // single-line fields from spanning the whole panel width.
        appNameInput.textComponent.maximumSize = Dimension(199, 32)
        referenceIdInput.textComponent.maximumSize = Dimension(199, 32)

        appDescriptionInput.textComponent.maximumSize = Dimension(320, 72)
        // A text area does not share a text field's default font, so copying it keeps the inputs
        // consistent, and line wrap (next line) avoids horizontal scrolling.
        appDescriptionInput.textComponent.font = appNameInput.textComponent.font
        (appDescriptionInput.textComponent as JTextArea).lineWrap = true
        // The scroll pane gets the same 320 x 72 cap, so the visible box stays that size and
        // longer text scrolls vertically.
        appDescriptionScrollInput.maximumSize = appDescriptionInput.textComponent.maximumSize

        // As input verifiers, these also run when focus tries to leave a field, not only when
        // validate is called.
        appNameInput.textComponent.inputVerifier = appNameInputVerifier
        referenceIdInput.textComponent.inputVerifier = refIdInputVerifier
        appDescriptionInput.textComponent.inputVerifier = appDescriptionInputVerifier


        // With a Y_AXIS BoxLayout, the order of the add calls below is the top-to-bottom order on
        // screen.
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.Y_AXIS)

        val header = JLabel("Create Workday Extend App")
        val appNameInputLabel = JLabel("App Name *")
        val appDescriptionInputLabel = JLabel("App Description")
        val appNameInputHelpLabel = JLabel("The App Name is the display name of the app.")
        val refIdInputLabel = JLabel("Reference Id *")
        // Wrapping the text in HTML lets this long help text break across several lines instead of
        // one wide line.
        val refIdInputHelpLabel = JLabel(
                "<html>The unique identifier of your app across all " +
                        "tenants. Enter a meaningful ID that makes it easy to " +
                        "identify your app across Workday Extend tools, app management, " +
                        "and logs. Begin the Reference ID with a letter or a number, " +
                        "and only use upper and lower case letters, numerals, an underscore (_) " +
                        "and a hyphen (-). Your organization's identifier will be automatically " +
                        "postfixed to your Reference ID (example: myApp_zsttxv).</html>")
        // labelSpaceEnd is kept as a Dimension rather than a component because a Swing component
        // can have only one parent, so each gap below needs its own rigid area.
        val labelSpaceInput = Box.createRigidArea(Dimension(0, 25))
        val labelSpaceEnd = Dimension(0, 10)

        val font = header.font
        // The header keeps the default label font family but is drawn bold at 17 pt; the field
        // headings below use bold at 13 pt.
        header.font = Font(font.name, Font.BOLD, 17)
        contentPanel.add(header)
        contentPanel.add(labelSpaceInput)

        // Heading/Input font settings
        val boldFont = Font(font.name, Font.BOLD, 13)
        appNameInputLabel.font = boldFont
        refIdInputLabel.font = boldFont
        appDescriptionInputLabel.font = boldFont

        // Help label padding settings
        val padding = EmptyBorder(0, 0, 8, 0)
        // The one border instance is shared by both help labels and adds 8 px below each one.
        appNameInputHelpLabel.border = padding
        refIdInputHelpLabel.border = padding

        contentPanel.add(appNameInputLabel)
        contentPanel.add(Box.createRigidArea(labelSpaceEnd))

        contentPanel.add(appNameInputHelpLabel)
        // The error label sits between the help text and its input, so a message appears directly
        // above the offending field.
        contentPanel.add(appNameErrorLabel)
        contentPanel.add(appNameInput.textComponent)

        // An empty HTML line break label serves as a vertical gap between field groups.
        contentPanel.add(JLabel("<html><br/></html>"))

        contentPanel.add(refIdInputLabel)
        contentPanel.add(Box.createRigidArea(labelSpaceEnd))

        contentPanel.add(refIdInputHelpLabel)
        contentPanel.add(refIdErrorLabel)
        contentPanel.add(referenceIdInput.textComponent)

        contentPanel.add(JLabel("<html><br/></html>"))

        contentPanel.add(appDescriptionInputLabel)
        contentPanel.add(Box.createRigidArea(labelSpaceEnd))

        contentPanel.add(appDescriptionErrorLabel)
        contentPanel.add(appDescriptionScrollInput)

        // Fixes the page's preferred size at 640 x 480 regardless of content.
        contentPanel.preferredSize = Dimension(640, 480)
    }


}
