package com.ixtatra.sage.widgets

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestInputDialog
import com.intellij.openapi.ui.messages.MessageDialog
import com.intellij.ui.messages.ChooseDialog
import com.ixtatra.cage.message.MessagesWrapper
import java.awt.Component
import java.awt.Dimension
import javax.swing.Icon

/**
 * Object for creating dialogs that function just as standard IntelliJ dialogs but
 * allow for mocking of responses in tests.
 * Additionally, this class introduces a constant default dimension size.
 */
object SageDialogCreator {

    private var testDialogResponseArray = arrayOf<DialogResponse>()
    private var testDialogResponse: DialogResponse? = null
    private var testDialogResponseCount = 0

    /**
     * Default dimensions for each dialog in SageDialogCreator: 500x200.
     */
    private val defaultDimension = Dimension(500, 200)

    /**
     * Store responses for dialogs. Made to be used in testing.
     *
     * @param index selected index reported by each stored response.
     * @param messages input strings, one per dialog expected during the test; they are returned in order.
     */
    fun setTestDialogResponse(index: Int, messages: Array<String>) {
        // Responses are appended, so repeated calls accumulate until resetTestDialogResponse. For
        // example, setTestDialogResponse(1, ["a", "b"]) makes the next two choose dialogs return
        // (1, "a") and then (1, "b"). Later ones fall back to the default.
        messages.forEach {
            testDialogResponseArray += DialogResponse(index, it)
        }
    }

    private fun getLatestTestDialogResponse() {
        // Take the next stored response in order; null once all stored responses have been used
        testDialogResponse = testDialogResponseArray.getOrNull(testDialogResponseCount)
        // The counter keeps rising after the stored responses run out, so later calls stay null
        // until a reset.
        testDialogResponseCount++
    }

    fun resetTestDialogResponse() {
        testDialogResponseArray = emptyArray()
        testDialogResponse = null
        testDialogResponseCount = 0
    }

    /**
     * Shows a choose dialog with custom buttons. In unit test or headless mode the next stored test response
     * is returned instead, falling back to TestInputDialog.DEFAULT.
     */
    fun showChooseDialogWithCustomButtons(
        project: Project?,
        message: String,
        title: String,
        icon: Icon?,
        values: Array<String>,
        initialValue: String?,
        buttonOptions: Array<String>,
        defaultButton: Int,
        preferredSize: Dimension = defaultDimension,
    ): DialogResponse {
        return if (MessagesWrapper.isApplicationInUnitTestOrHeadless()) {
            getLatestTestDialogResponse()
            // With no stored response left, the index is 0 and the text is the default test input
            // dialog's result.
            testDialogResponse ?: DialogResponse(0, TestInputDialog.DEFAULT.show(message))
        } else {
            val dialog = ChooseDialog(
                project,
                message,
                title,
                icon,
                values,
                initialValue,
                buttonOptions,
                defaultButton,
            )
            // Setting the minimum equal to the preferred size keeps the dialog from shrinking
            // below it.
            dialog.contentPanel.preferredSize = preferredSize
            dialog.contentPanel.minimumSize = preferredSize
            dialog.show()
            DialogResponse(dialog.selectedIndex, dialog.inputString)
        }
    }

    /**
     * Create the dialog that more or less mimics the regular OK Cancel IntelliJ dialogs but with the option to have
     * custom button names. In unit test or headless mode a test dialog result is returned instead.
     */
    fun showOkCancelDialogWithCustomText(
        message: String,
        title: String,
        options: Array<String>,
        icon: Icon?,
        preferredSize: Dimension = defaultDimension,
        parentComponent: Component? = null,
    ): Int {
        return if (MessagesWrapper.isApplicationInUnitTestOrHeadless()) {
            // No stored response is consumed here. Only the presence of the one last taken by
            // showChooseDialogWithCustomButtons matters: it gives the NO result, otherwise
            // DEFAULT. Its index and text are ignored.
            testDialogResponse?.let { TestDialog.NO.show(message) } ?: TestDialog.DEFAULT.show(message)
        } else {
            // The first button is both the default and the focused option.
            val dialog = MessageDialog(
                null,
                parentComponent,
                message,
                title,
                options,
                0,
                0,
                icon,
                null,
                false
            )
            dialog.contentPanel.preferredSize = preferredSize
            dialog.contentPanel.minimumSize = preferredSize
            dialog.show()
            // The exit code of the closed dialog is the result for the caller.
            dialog.exitCode
        }
    }
}
