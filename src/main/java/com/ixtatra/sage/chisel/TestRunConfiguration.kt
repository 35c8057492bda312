package com.ixtatra.sage.chisel

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfiguration
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import java.io.File
import org.jdom.Element

/**
 * [TestRunConfiguration] holds the Run Configuration state (the selected test file) and
 * provides the settings editor for the configuration window.
 */
class TestRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
    : RunConfigurationBase<Any>(project, factory, name), LocatableConfiguration {
    /**
     * Stays null until a file is chosen; running while null throws in the profile state. It is
     * stored with the configuration, so it is kept when the project is reopened.
     */
    var selectedFile : File? = null

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        selectedFile?.let { element.setAttribute("selectedFile", it.path) }
    }

    override fun readExternal(element: Element) {
        super.readExternal(element)
        selectedFile = element.getAttributeValue("selectedFile")?.let { File(it) }
    }

    /**
     * A single editor instance is built with the configuration and returned on every call.
     */
    private val configurationEditor = TestRunConfigurationSettingsEditor(project)

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
        return configurationEditor
    }

    /**
     * Returns the execution state that should be processed when this configuration runs.
     */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        // Each run gets a new state bound to this configuration.
        return SimpleTestRunProfileState(environment, this)
    }

    /**
     * Whether the name matches the default name generated from the selected file
     */
    override fun isGeneratedName(): Boolean {
        // Example: file "Page.json" matches "Test Page.json"; with no file the template yields
        // "Test null".
        return name == "Test ${selectedFile?.name}"
    }
}
