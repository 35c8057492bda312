/*
 * Supplies the template run configuration for CageTestRunConfigurationType, creating a
 * TestRunConfiguration for the given project under the fixed name "VPS Test".
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class TestRunConfigurationFactory : ConfigurationFactory(CageTestRunConfigurationType()) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return TestRunConfiguration(project, this, "VPS Test")
    }
}
