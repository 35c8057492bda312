/*
 * Shows a modal dialog with a combo box of locale tags and returns the confirmed tag, or an empty
 * string on any other exit. promptForLanguage wraps the shared combo box in a new panel and an
 * OK-only dialog, then blocks in show(). The OK handler copies the selection into the language
 * field, which promptForLanguage returns once show() ends.
 */
package com.ixtatra.sage.actions.translation

import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.BoxLayout
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel

class LanguageForm {
    private val DEFAULT_LOCALE = "en-US"
    /**
     * One combo box per form, reused by every prompt.
     */
    private val languageInput = JComboBox(locales)
    /**
     * Set only by the OK handler; it carries the result from that closure back to
     * promptForLanguage.
     */
    private var language: String = ""

    fun promptForLanguage(): String {
        val languageForm = buildLanguageForm()
        val dialogBuilder = getDialogBuilder(languageForm)
        val dialogResult = dialogBuilder.show()
        // Any other exit, such as closing the window, gives a non-OK code. Clearing here stops a
        // tag from an earlier prompt on this form from being returned.
        if (dialogResult != DialogWrapper.OK_EXIT_CODE) language = ""
        return language
    }

    private fun buildLanguageForm(): JPanel {
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
        // Reset on each prompt, so the dialog opens on en-US rather than on the last choice.
        languageInput.selectedItem = DEFAULT_LOCALE
        panel.add(JLabel("Language: "))
        panel.add(languageInput)
        return panel
    }

    private fun getDialogBuilder(panel: JPanel): DialogBuilder {
        val dialogBuilder = DialogBuilder()
            .centerPanel(panel)
        dialogBuilder.setTitle("Language File")
        dialogBuilder.removeAllActions()
        dialogBuilder.addOkAction()
        // Replacing the OK operation means the dialog no longer closes by itself, so the handler
        // must close it with OK_EXIT_CODE for show() to report OK. The selection is read first, so
        // language is set before show() returns.
        dialogBuilder.setOkOperation {
            language = languageInput.selectedItem.toString()
            dialogBuilder.dialogWrapper.close(DialogWrapper.OK_EXIT_CODE)
        }
        return dialogBuilder

    }

    companion object {
        val locales = arrayOf(
            "ar-AE",
            "ar-BH",
            "ar-EG",
            "ar-IQ",
            "ar-LB",
            "ar-QA",
            "ar-SA",
            "ar-TN",
            "bg-BG",
            "cs-CZ",
            "da-DK",
            "de-AT",
            "de-BE",
            "de-DE",
            "de-LU",
            "el-GR",
            "en",
            "en-AU",
            "en-CA",
            "en-GB",
            "en-IE",
            "en-IN",
            "en-NZ",
            "en-PH",
            "en-SG",
            "en-US",
            "en-ZA",
            "es",
            "es-AR",
            "es-CL",
            "es-CO",
            "es-CR",
            "es-DO",
            "es-EC",
            "es-ES",
            "es-GT",
            "es-HN",
            "es-MX",
            "es-NI",
            "es-PA",
            "es-PE",
            "es-PR",
            "es-PY",
            "es-SV",
            "es-US",
            "es-UY",
            "es-VE",
            "et-EE",
            "fi-FI",
            "fr",
            "fr-BE",
            "fr-CA",
            "fr-CH",
            "fr-FR",
            "fr-LU",
            "he-IL",
            "hr-HR",
            "hu-HU",
            "id-ID",
            "in-ID",
            "is-IS",
            "it-CH",
            "it-IT",
            "iw-IL",
            "ja-JP",
            "ko-KR",
            "lv-LV",
            "lt-LT",
            "ms-MY",
            "nl-BE",
            "nl-NL",
            "no-NO",
            "nb-NO",
            "nn-NO",
            "pl-PL",
            "pt-BR",
            "pt",
            "pt-PT",
            "ro-RO",
            "ru-RU",
            "sk-SK",
            "sl-SI",
            "sr-RS",
            "sv-SE",
            "th-TH",
            "tr-TR",
            "uk-UA",
            "vi-VN",
            "zh",
            "zh-CN",
            "zh-HK",
            "zh-TW"
        )
    }
}
