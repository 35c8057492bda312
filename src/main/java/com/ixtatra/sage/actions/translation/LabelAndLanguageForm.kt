/*
 * Collects a label key and a language in a modal dialog and returns them as TranslationParameters.
 * The text field, the combo box and the last accepted values live in instance fields, so they
 * persist between calls on the same instance. The OK operation copies the inputs into labelKey and
 * defaultLanguage. Any other exit clears both, which the caller reads as a cancel. In unit-test or
 * headless mode the dialog is skipped and the companion values are returned.
 */
package com.ixtatra.sage.actions.translation

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import com.ixtatra.cage.message.MessagesWrapper
import com.ixtatra.cage.messages.Message
import icons.SageIcons
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class LabelAndLanguageForm {
    private var labelKey: String = ""
    private var defaultLanguage: String = ""

    private val labelKeyInput = JTextField(30)
    /**
     * Offers the entries of LanguageForm.locales.
     */
    private val defaultLanguageInput = ComboBox<String>(LanguageForm.locales)

    fun promptForLabelKey(labelName: String, smdLanguage: String): TranslationParameters {
        val labelForm = buildLabelForm(labelName, smdLanguage)
        // The form is still built first, so the combo preselection happens in test runs as well.
        if (MessagesWrapper.isApplicationInUnitTestOrHeadless) {
            return TranslationParameters(testDialogLabel, testDialogLanguage)
        }
        val dialogResult = getDialogBuilder(labelForm).show()

        // Closing the window any other way clears the values from an earlier OK on this instance.
        if (dialogResult != DialogWrapper.OK_EXIT_CODE) {
            labelKey = ""
            defaultLanguage = ""
        }

        return TranslationParameters(labelKey, defaultLanguage)
    }

    private fun buildLabelForm(labelName: String, smdLanguage: String): JPanel {
        val contentPanel = JPanel()
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.X_AXIS)
        // Converts Locale.toString style ("fr_CA") to tag style ("fr-CA"); on this non-editable
        // combo a value absent from the list leaves the current selection unchanged.
        defaultLanguageInput.selectedItem = smdLanguage.replace('_', '-') // Default to the first language in the SMD
        val iconContainer = JPanel()
        val contentContainer = JPanel()
        contentContainer.layout = BoxLayout(contentContainer, BoxLayout.Y_AXIS)
        val labelContainer = JPanel(BorderLayout())
        val languageContainer = JPanel(BorderLayout())
        iconContainer.add(JLabel(SageIcons.APP_ICON_64))
        labelContainer.add(JLabel(Message.withArgs("Provide a unique label key for {labelValue}", labelName)), BorderLayout.NORTH)
        labelContainer.add(labelKeyInput, BorderLayout.SOUTH)
        languageContainer.add(JLabel("Default Language"), BorderLayout.NORTH)
        languageContainer.add(defaultLanguageInput, BorderLayout.SOUTH)
        contentPanel.add(iconContainer, BorderLayout.WEST)
        contentContainer.add(labelContainer)
        contentContainer.add(languageContainer)
        contentPanel.add(contentContainer, BorderLayout.EAST)

        return contentPanel
    }

    private fun getDialogBuilder(content: JPanel) = DialogBuilder()
            .centerPanel(content)
            .apply {
                setTitle("Create Translation Key")
                // Leaves OK as the only button, so cancelling means closing the window.
                removeAllActions()
                addOkAction()
                setOkOperation {
                    labelKey = labelKeyInput.text
                    defaultLanguage = defaultLanguageInput.selectedItem.toString()
                    dialogWrapper.close(DialogWrapper.OK_EXIT_CODE)
                }
            }

    companion object {
        /**
         * Shared across all instances; tests set these to stand in for the user's input.
         */
        var testDialogLabel = ""
        var testDialogLanguage = ""
    }
}
