/*
 * Runs user-entered CLI text through the external tool whose path RunCliAction.wcpPath supplies,
 * recording a usage metric before each run. executeCliCommand rewrites the trimmed text into an
 * argument list and hands it to the inherited executeCommand, whose result is returned. Text
 * starting with "datasources" becomes a "wql:"-prefixed subcommand; anything else is passed as the
 * single argument to "wql:query".
 */
package com.ixtatra.sage.cli

import com.intellij.openapi.components.ServiceManager
import com.ixtatra.cage.actions.system.CliCommandRunner
import com.ixtatra.cage.actions.system.RunCliAction
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.telemetry.MetricsService
import javax.inject.Inject

class SageCliCommandRunner @Inject constructor(baseUrlBuilder: BaseUrlBuilder) : CliCommandRunner(baseUrlBuilder) {

    companion object {
        const val WQL_COMMAND = "wql:"
        const val WQL_QUERY_COMMAND = "wql:query"
        const val DATASOURCES = "datasources"
    }

    private val metricsService: MetricsService = ServiceManager.getService(MetricsService::class.java)

    override fun runCliCommand(rawCommandString: String, sendToNotificationBus: Boolean): String? {
        metricsService.recordUsage("RunCLICommand", "CLI")

        return executeCliCommand(rawCommandString, sendToNotificationBus)
    }

    /*
        executeCliCommand: Actually runs the command and does basic parsing to ensure it is executed properly.
    */
    private fun executeCliCommand(rawCommandString: String, sendToNotificationBus: Boolean = false): String? {
        val commandString = rawCommandString.trim()
        // When no CLI path is available the command is not run and null is returned.
        val cliPath = RunCliAction.wcpPath() ?: return null

        val command: List<String>
        if (commandString.startsWith(DATASOURCES)) {
            if (commandString.contains(" ")) {
                // For "datasources list #note" the subcommand is "datasources" (text before the
                // first space and any '#'). The remainder is "list", so the command becomes
                // [cliPath, "wql:datasources", "list"].
                val subCommand = commandString.substringBefore(" ").substringBefore("#").trim()
                // The remainder keeps its inner spaces and is passed as one argument.
                val remainingCommand = commandString.substringBefore("#").substringAfter(" ").trim()
                command = listOf(cliPath, WQL_COMMAND + subCommand, remainingCommand)
            } else {
                // Without a space, the whole text, including any '#' part, is appended to the
                // prefix.
                command = listOf(cliPath, WQL_COMMAND + commandString)
            }
        } else {
            // Other text, even multi-word, is passed unsplit as one argument after wql:query.
            command = listOf(cliPath, WQL_QUERY_COMMAND, commandString)
        }

        return executeCommand(command, sendToNotificationBus)
    }
}
