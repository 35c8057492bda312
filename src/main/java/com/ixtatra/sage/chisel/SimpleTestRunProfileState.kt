package com.ixtatra.sage.chisel

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.JavaCommandLineState
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.filters.Filter
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.ixtatra.mallet.language.PmdSpecificationFailure
import com.ixtatra.mallet.language.PmdSpecificationRunResult
import com.ixtatra.mallet.language.PmdTestRunner

class SimpleTestRunProfileState(environment: ExecutionEnvironment, val runConfiguration: TestRunConfiguration) : JavaCommandLineState(environment) {
    override fun createJavaParameters(): JavaParameters {
        // Uses the first registered JDK; an empty JDK table makes this index throw.
        val jdk = ProjectJdkTable.getInstance().allJdks[0]

        val javaParameters = JavaParameters()
        javaParameters.jdk = jdk

        return javaParameters
    }

    /*
    Called when the Run Configuration is executed
     */
    override fun execute(executor : Executor, runner : ProgramRunner<*>) : ExecutionResult {
        // Fails before any conversion when no file is selected in the configuration.
        val selectedTestFile = runConfiguration.selectedFile ?: throw IllegalStateException("Selected File was null, unable to run test")

        // A test file that cannot be run gives a failure, which is shown as console text instead of a test tree.
        val specificationResult : PmdSpecificationRunResult = when (val result = PmdTestRunner().run(selectedTestFile)) {
            is PmdSpecificationRunResult -> result
            is PmdSpecificationFailure -> return createErrorResult(result, executor)
        }

        // This function is provided and converts the Chisel result into a TestSuite to be attached to the ConsoleView so the Tool Window UI appears
        return createExecutionResult(specificationResult, executor)
    }

    private fun createErrorResult(chiselResult : PmdSpecificationFailure, executor: Executor) : ExecutionResult {
        val processHandler = CageTestProcessHandler()
        val consoleView = SMTestRunnerConnectionUtil.createAndAttachConsole(CageTestRunConfigurationType.NAME, processHandler, CageConsoleProperties(runConfiguration, executor))
        consoleView.console.print(chiselResult.errorMessage + "\n", ConsoleViewContentType.ERROR_OUTPUT)
        processHandler.destroyProcess()
        return DefaultExecutionResult(consoleView, processHandler)
    }

    /*
     * Feeds the converted service messages through a ProcessHandler into a test ConsoleView
     */
    private fun createExecutionResult(chiselResult : PmdSpecificationRunResult, executor : Executor) : ExecutionResult {
        val serviceMessages = PmdTestResultConverter().convert(chiselResult)

        val processHandler = CageTestProcessHandler()

        val consoleProperties = CageConsoleProperties(runConfiguration, executor)
        // The tree is built from the nodeId/parentNodeId attributes the converter emits, so this
        // must stay true.
        consoleProperties.isIdBasedTestTree = true

        // The console is attached before any text is pushed, so every message below is parsed into
        // the test tree.
        val consoleView = SMTestRunnerConnectionUtil.createAndAttachConsole(CageTestRunConfigurationType.NAME, processHandler, consoleProperties)
        val convertedResult = DefaultExecutionResult(consoleView, processHandler)

        // Marks each whole console line as a filter result item
        consoleView.console.addMessageFilter(
                object : Filter {
                    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
                        // The whole line, 0 to entireLength, becomes one item with no hyperlink.
                        return Filter.Result(mutableListOf(Filter.ResultItem(0, entireLength, null)))
                    }
                }
        )

        // We can attach serviceMessages directly to the processHandler in order to show our tests were
        // run & to display specific result messages.
        serviceMessages.forEach {serviceMessage ->
            processHandler.notifyTextAvailable(serviceMessage.toString() + "\n", ProcessOutputTypes.STDOUT)
        }
        // Called only after all messages are pushed, so the run ends with the full tree shown.
        processHandler.destroyProcess()
        return convertedResult
    }
}
