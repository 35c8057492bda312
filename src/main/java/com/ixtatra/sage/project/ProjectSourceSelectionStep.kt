/*
 * Wizard step offering three buttons for choosing how a new app is created, and requiring a valid
 * developer login before the wizard moves on. Each button's action command is its `ProjectSource`
 * description; a click maps it back and stores the source on the shared `wcpModuleModel`.
 * `validate` blocks progress while the token is expired and offers a login. Because the step
 * listens for App Hub authentication, a later successful login while the panel is showing opens an
 * org session and advances the wizard through `sageWizardContext`.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.AuthenticationListener
import com.ixtatra.cage.AuthenticationNotifier
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.auth.OrgSelector
import com.ixtatra.sage.auth.SageLogin
import com.ixtatra.sage.module.SageIconProvider
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.widgets.SageDialogCreator
import com.ixtatra.sage.wizard.SageApplicationWizardStep
import com.ixtatra.sage.wizard.SageWizardContext
import icons.SageIcons
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.GridLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class ProjectSourceSelectionStep(wcpModuleModel: WcpModuleModel, sageWizardContext: SageWizardContext) :
    SageApplicationWizardStep(wcpModuleModel, sageWizardContext), ActionListener, AuthenticationListener {

    private val contentPanel = JPanel()
    private val orgSelector: OrgSelector = SageInjector.getInstance(OrgSelector::class.java)
    private val iconProvider = SageInjector.getInstance(SageIconProvider::class.java)

    /**
     * Registers for authentication events as soon as the step is constructed, not when it is first
     * shown.
     */
    init {
        initComponent()
        AuthenticationNotifier.addAppHubAuthenticationListener(this)
    }

    private fun initComponent() {
        val blankProjectButton = createSourceSelectionButton(ProjectSource.BLANK)
        val createFromAppHubButton = createSourceSelectionButton(ProjectSource.APP_HUB)
        val createFromExistingButton = createSourceSelectionButton(ProjectSource.EXISTING_FILES)
        // Four rows for three buttons: each button gets one equal-height row, and the bottom row
        // stays empty.
        val radioButtonPanelLayout = GridLayout(4, 1).apply {
            vgap = 8
        }
        val radioButtonPanel = JPanel().apply {
            layout = radioButtonPanelLayout
            minimumSize = Dimension(800, 400)
            maximumSize = Dimension(2000, 400)
            add(blankProjectButton)
            add(createFromAppHubButton)
            add(createFromExistingButton)
            alignmentX = Component.LEFT_ALIGNMENT
            alignmentY = Component.CENTER_ALIGNMENT
        }
        val titleLabel = JLabel("Create Workday Extend App").apply {
            val defaultFont = this.font
            this.font = Font(defaultFont.name, Font.BOLD, 24)
            alignmentX = Component.LEFT_ALIGNMENT
        }
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.PAGE_AXIS)
        contentPanel.add(titleLabel)
        contentPanel.add(Box.createRigidArea(Dimension(0, 10)))
        contentPanel.add(radioButtonPanel)
        contentPanel.minimumSize = Dimension(800, 400)
        contentPanel.maximumSize = Dimension(2000, 800)
    }

    /**
     * The command is always one of the three descriptions set in `createSourceSelectionButton`, so
     * the lookup finds a match. The `!!` operators throw if the event or its command is null.
     */
    override fun actionPerformed(e: ActionEvent?) {
        wcpModuleModel.projectSource = ProjectSource.getProjectSource(e?.actionCommand!!)!!
    }

    override fun getComponent(): JComponent {
        return contentPanel
    }

	/**
	 * The selected source is already stored by `actionPerformed` on each click.
	 */
	override fun updateDataModel() {
        // Nothing to do
	}

    /**
     * Returns false whenever the token is expired, even after the user chooses Log In. The step
     * then advances only through `onAuthSuccess` once login completes.
     */
    override fun validate(): Boolean {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            val cancelButton: String = Messages.getCancelButton()
            val result: Int = SageDialogCreator.showOkCancelDialogWithCustomText(
                "Log in to Workday Extend to continue",
                "Log in to Workday Extend",
                arrayOf("Log In", cancelButton),
                SageIcons.APP_ICON_64,
                parentComponent = contentPanel
            )
            // Messages.OK is the index of the first option, the "Log In" button.
            if (result == Messages.OK) {
                SageLogin().login()
            }
            return false
        }
        return true
    }

    /**
     * Acts only while this panel is on screen, so a login completed at any other time does not
     * advance the wizard. The modality state is taken from the panel's parent so the org dialog
     * belongs to the wizard's modal context.
     */
    override fun onAuthSuccess() {
        if (contentPanel.isShowing) {
            val state: ModalityState = ModalityState.stateForComponent(contentPanel.parent)
            val isOrgInstantiated = orgSelector.instantiateOrgSession(
                project = null,
                title = "Create New App",
                modalityState = state
            )
            // If no org session is created, the user stays on this step.
            if (isOrgInstantiated) {
                sageWizardContext.doNextAction()
            }
        }
    }

    /**
     * Each branch sets the icon, HTML label and action command for its source. The trailing
     * `apply` adds the listener and layout settings shared by all three buttons.
     */
    private fun createSourceSelectionButton(sourceType: ProjectSource) = when (sourceType) {
        ProjectSource.BLANK -> JButton(iconProvider.getCreateBlankAppIcon()).apply {
            // The blank-app button starts out visually selected.
            isSelected = true
            actionCommand = ProjectSource.BLANK.description
            text = "<html><span style='display:block;font-weight:bold;margin-left:12;margin-top:0;'>New Blank App</span><p style='margin-top:16'>New app with starter files.</p></html>"
        }
        ProjectSource.APP_HUB -> JButton(iconProvider.getCreateAppHubAppIcon()).apply {
            actionCommand = ProjectSource.APP_HUB.description
            text = "<html><span style='display:block;font-weight:bold;margin-left:12;margin-top:0;margin-bottom:16;'>Import from App Hub</span><br/>" +
                    "<p style='margin-top:16'>Create a new app based on an existing app you have access to in App Hub.<br>" +
                    "To update an existing app from App Hub, instead, select Tools > Workday Extend > Download from App Hub.</p></html>"
        }
        ProjectSource.EXISTING_FILES -> JButton(iconProvider.getCreateExistingAppIcon()).apply {
            actionCommand = ProjectSource.EXISTING_FILES.description
            text = "<html><span style='display:block;font-weight:bold;margin-left:12;margin-top:0;margin-bottom:16;'>From Local File</span><br/>" +
                    "<p style='margin-top:16'>Create a new app based on a local file. Must use a folder or a .zip file.</p></html>"
        }
    }.apply {
        // `this@ProjectSourceSelectionStep` makes the step, not the button, the listener, so
        // clicks reach `actionPerformed`.
        addActionListener(this@ProjectSourceSelectionStep)
        margin = Insets(0, 14, 0, 0)
        size = Dimension(500, 800)
        alignmentX = Component.LEFT_ALIGNMENT
        setHorizontalAlignment(SwingConstants.LEFT)
        verticalAlignment = SwingConstants.CENTER
        verticalTextPosition = SwingConstants.TOP
    }
}
