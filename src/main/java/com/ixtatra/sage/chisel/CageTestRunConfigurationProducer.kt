/*
 * Builds and recognizes test run configurations from the JSON file under the caret.
 * setupConfigurationFromContext accepts only files whose names end in test.json and stores that
 * file as the selected file. isConfigurationFromContext then matches existing configurations
 * against the context.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import java.io.File

class CageTestRunConfigurationProducer : RunConfigurationProducer<TestRunConfiguration>(TestRunConfigurationFactory()) {
    override fun isConfigurationFromContext(configuration: TestRunConfiguration, context: ConfigurationContext): Boolean {
        val configurationFile = configuration.selectedFile
        val psiFile = context.psiLocation?.containingFile
        // The comparison uses file names only, so two same-named test files in different folders
        // match the same configuration.
        return configurationFile != null && psiFile is JsonFile && psiFile.name == configurationFile.name
    }

    override fun setupConfigurationFromContext(configuration: TestRunConfiguration, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean {
        val psiFile = context.psiLocation?.containingFile
        if (psiFile !== null && psiFile is JsonFile && psiFile.name.endsWith("test.json")) {
            configuration.selectedFile = File(psiFile.virtualFile.path)
            return true
        }
        return false
    }
}
