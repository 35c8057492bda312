/*
 * Supplies the test runner console with a PmdTestLocator, created once in init, and uses the run
 * configuration type's NAME as the test framework name.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.Executor
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.testframework.sm.runner.SMTestLocator

class CageConsoleProperties(runConfiguration: TestRunConfiguration, executor: Executor) : SMTRunnerConsoleProperties(runConfiguration, CageTestRunConfigurationType.NAME, executor) {
    val myTestLocator: PmdTestLocator
    override fun getTestLocator(): SMTestLocator? {
        return myTestLocator
    }

    init {
        myTestLocator = PmdTestLocator()
    }
}
