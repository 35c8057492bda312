/*
 * Offers a list of application templates, built from the display names of
 * TemplateLoader.TemplateInfo and sorted, and stores the chosen name into the model's
 * templateName. The init block replaces the placeholder list and scroll pane created by the field
 * initializers with ones built from the filled array. getComponent then places the scroll pane
 * under a heading and preselects "Hello World". The inner list subclass shows each template's
 * description as a hover tooltip.
 */
package com.ixtatra.sage.project

import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.ixtatra.cage.templates.TemplateLoader
import com.ixtatra.sage.wizard.SageApplicationWizardStep
import com.ixtatra.sage.wizard.SageWizardContext

import java.awt.Dimension
import java.awt.event.MouseEvent

import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListSelectionModel

class WcpTemplateModuleStep(wcpModuleModel: WcpModuleModel, sageWizardContext: SageWizardContext)
    : SageApplicationWizardStep(wcpModuleModel, sageWizardContext) {

    private val appTemplateArray: MutableList<String> = ArrayList()
    /**
     * Field initializers run before init, so this list and the scroll pane below are placeholders
     * that init replaces.
     */
    private var appTemplateList = HoverJBList<String>(appTemplateArray)
    private var appTemplateListScrollPane = JBScrollPane()

    override fun getComponent(): JComponent {
        val contentPanel = JPanel()
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.Y_AXIS)

        contentPanel.add(JLabel("<html><h2>Choose An Application Template</h2></html>"))
        // Runs on every getComponent call, so each call re-applies this selection over any earlier
        // choice.
        appTemplateList.setSelectedValue("Hello World", true)

        contentPanel.add(appTemplateListScrollPane)
        return contentPanel
    }

    override fun updateDataModel() {
        with(wcpModuleModel) {
            templateName = appTemplateList.selectedValue
        }
    }

    fun getAppTemplateList(): JBList<String> = appTemplateList

    init {
        TemplateLoader.TemplateInfo.values().map{ value -> value.displayName }.forEach {
            appTemplateArray.add(it)
        }
        appTemplateArray.sort()
        // The list is built only after the array has been filled and sorted.
        appTemplateList = HoverJBList(appTemplateArray)
        // Setting any non-null tooltip text registers the list with the tooltip manager, which is
        // what makes the overridden getToolTipText get called.
        appTemplateList.toolTipText = ""
        appTemplateListScrollPane = JBScrollPane(appTemplateList)
        appTemplateList.alignmentX = -0.9f
        appTemplateList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        appTemplateList.layoutOrientation = JList.VERTICAL
        // Together with the 40 px preferred height below, this shows about one row at a time and
        // leaves the rest to scrolling.
        appTemplateList.visibleRowCount = 1
        appTemplateList.selectedIndex = 0

        appTemplateListScrollPane.alignmentX = -0.9f
        appTemplateListScrollPane.preferredSize = Dimension(150, 40)
    }

    inner class HoverJBList<E>(dataModel: MutableList<E>) : JBList<E>(dataModel) {
        override fun getToolTipText(event: MouseEvent?): String {
            // locationToIndex returns the cell nearest the pointer, so hovering below the last row
            // still shows the last template; it returns -1 only for an empty list, which gives an
            // empty tooltip.
            val index = locationToIndex(event?.point)
            if (index > -1) {
                val template = model.getElementAt(index) as String
                return TemplateLoader.getTemplate(template)!!.description
            }
            return ""
        }
    }
}
