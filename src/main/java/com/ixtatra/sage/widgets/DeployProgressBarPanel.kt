/*
 * Builds a vertically stacked Swing panel that reports one deploy: a padded progress bar with a
 * centred status line, then the app URL with a "Copy text" link, then a success message. The
 * constructor wires every component once. showProgressBar and appUrl decide which sub-panels are
 * added at all. After that, callers change only the state of components already on screen, through
 * setProgressBarValue, setStatus and enableSuccessfulDeployTextArea. Calls on a component that was
 * never added still succeed, but nothing visible changes.
 */
package com.ixtatra.sage.widgets

import com.ixtatra.cage.messages.Message
import com.ixtatra.wcptools.auth.io.TenantConfig
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.JTextArea
import javax.swing.SwingConstants
import javax.swing.UIManager

/**
 * Panel showing the progress and status of a deploy and, when available, the URL of the
 * deployed app together with a link to copy it.
 */
class DeployProgressBarPanel(
    private val appUrl: String?,
    private val appId: String,
    private val tenantConfig: TenantConfig,
    private val orgName: String,
    private val showProgressBar: Boolean) : JPanel() {
    /**
     * These components are created even when they are not added, so the setters never meet an
     * uninitialised field whatever the constructor flags are.
     */
    private val progressBar: JProgressBar
    private val copyLinkPanel: JPanel
    private val progressBarPanel: JPanel
    private val statusLabel: JLabel
    private val statusPanel: JPanel
    private val appUrlTextArea: JTextArea
    private val copyTextLabel: JLabel
    private val successfulDeployTextArea: JTextArea

    init {
        this.progressBar = JProgressBar()
        appUrlTextArea = JTextArea()
        copyLinkPanel = JPanel()
        progressBarPanel = JPanel()
        copyTextLabel = JLabel()
        statusLabel = JLabel()
        statusPanel = JPanel()
        successfulDeployTextArea = JTextArea()

        if (showProgressBar) {
            progressBarPanel.layout = BoxLayout(progressBarPanel, BoxLayout.LINE_AXIS)
            progressBarPanel.add(Box.createRigidArea(Dimension(40, 0)))  // Padding
            progressBarPanel.add(progressBar)
            progressBarPanel.add(Box.createRigidArea(Dimension(40, 0)))  // Padding
            // The 0..100 range matches the progress values DeployWorker produces, which end at
            // 100.
            progressBar.minimum = PROGRESS_BAR_MIN
            progressBar.maximum = PROGRESS_BAR_MAX
            statusPanel.layout = BoxLayout(statusPanel, BoxLayout.LINE_AXIS)
            statusPanel.add(Box.createHorizontalGlue())
            statusPanel.add(statusLabel)
            statusPanel.add(Box.createHorizontalGlue())
            statusLabel.horizontalAlignment = SwingConstants.CENTER
        }

        // App URL text area styling
        appUrlTextArea.text = appUrl
        appUrlTextArea.lineWrap = true
        appUrlTextArea.wrapStyleWord = true
        appUrlTextArea.isEditable = false
        // Capping the width at 700 keeps the page-axis BoxLayout from stretching the text area
        // across the whole dialog.
        appUrlTextArea.maximumSize = Dimension(700, 20)

        // Copy text link styling
        copyTextLabel.text = "Copy text"
        copyTextLabel.foreground = Color.BLUE.darker()

        // The hand cursor and blue text make the label act as a link, and any completed click on
        // it copies the URL.
        copyTextLabel.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        copyTextLabel.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent?) {
                copyAppUrl()
            }
        })
        copyLinkPanel.layout = BoxLayout(copyLinkPanel, BoxLayout.X_AXIS)
        copyLinkPanel.add(copyTextLabel)
        copyLinkPanel.preferredSize = Dimension(700, 20)
        copyLinkPanel.maximumSize = Dimension(700, 20)
        // The glue after the label takes up the spare width, so the link sits at the left edge.
        copyLinkPanel.add(Box.createHorizontalGlue())

        // Success message text area styling
        successfulDeployTextArea.text = ""
        successfulDeployTextArea.lineWrap = true
        successfulDeployTextArea.wrapStyleWord = true
        // Making the area non-opaque and giving it the label font makes it look like a label while
        // it still wraps long messages.
        successfulDeployTextArea.isOpaque = false
        successfulDeployTextArea.isEditable = false
        successfulDeployTextArea.font = UIManager.getFont("Label.font")
        successfulDeployTextArea.isVisible = true
        successfulDeployTextArea.preferredSize = Dimension(700, 40)

        // Overall DeployProgressBarPanel styling
        this.layout = BoxLayout(this, BoxLayout.PAGE_AXIS)
        this.border = BorderFactory.createEmptyBorder(0, 10, 0, 14)  // top, left, bottom, right padding
        this.add(Box.createRigidArea(Dimension(700, 20))) // For top padding

        // Add components to panel
        if (showProgressBar) {
            this.add(progressBarPanel)
        }

        // statusPanel is always added, but it only gets the status label when showProgressBar is
        // true; otherwise it is an empty row and setStatus changes an unshown label.
        this.add(statusPanel)

        this.add(Box.createRigidArea(Dimension(0, 20)))

        // The URL and copy link appear only when appUrl is non-null, so copyAppUrl can only be
        // reached with a real URL.
        if (appUrl != null) {
            this.add(Box.createRigidArea(Dimension(0, 20)))  // Padding
            this.add(appUrlTextArea)
            this.add(copyLinkPanel)
        }

        // The success area shows only when there is both a progress bar and a URL, and it stays
        // blank until enableSuccessfulDeployTextArea fills it.
        if (showProgressBar && appUrl != null) {
            this.add(Box.createRigidArea(Dimension(0, 20)))  // Padding
            this.add(successfulDeployTextArea)
            this.add(Box.createRigidArea(Dimension(0, 20)))  // Padding
        }
    }

    /**
     * Puts appUrl on the system clipboard; the null owner means no callback runs when another
     * program replaces the contents.
     */
    private fun copyAppUrl() {
        val stringSelection = StringSelection(appUrl)
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        clipboard.setContents(stringSelection, null)
    }

    /**
     * JProgressBar's bounded model clamps values to 0..100, so for example 120 is shown as 100.
     */
    fun setProgressBarValue(progress: Int) {
        progressBar.value = progress
    }

    fun setStatus(status: String) {
        statusLabel.text = status
    }

    /**
     * The new text overwrites the empty initial text; it is visible only if the area was added in
     * the constructor.
     */
    fun enableSuccessfulDeployTextArea() {
        // Arguments follow the placeholder order.
        successfulDeployTextArea.text = Message.withArgs("App '{appId}' was successfully deployed to the '{tenantAlias}' tenant for {orgName}.",
                appId, tenantConfig.tenantAlias, orgName);
    }

    companion object {
        const val PROGRESS_BAR_MIN = 0
        const val PROGRESS_BAR_MAX = 100
    }
}
