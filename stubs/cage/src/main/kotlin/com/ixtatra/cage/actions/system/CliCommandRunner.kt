// Stand-in of the maker's cage library: com.ixtatra.cage.actions.system.CliCommandRunner (runs the WCP CLI as a child process).
package com.ixtatra.cage.actions.system

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.module.CageInjector
import com.ixtatra.cage.notification.NotificationCreator
import java.util.concurrent.TimeUnit

open class CliCommandRunner(private val baseUrlBuilder: BaseUrlBuilder) {
    /** Splits the text on blanks and runs it as the CLI's arguments; null when no CLI path is set. */
    open fun runCliCommand(rawCommandString: String, sendToNotificationBus: Boolean): String? {
        val cliPath = RunCliAction.wcpPath() ?: return null
        return executeCommand(listOf(cliPath) + rawCommandString.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }, sendToNotificationBus)
    }

    /** Runs [command] (`[cliPath, subcommand, args…]`) with the WCP host in `WCP_HOST`; returns its combined output. */
    fun executeCommand(command: List<String>, sendToNotificationBus: Boolean): String? {
        val output = try {
            val process = ProcessBuilder(command).redirectErrorStream(true)
                .apply { environment()["WCP_HOST"] = baseUrlBuilder.getWcpApiHostname() }.start()
            val text = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(5, TimeUnit.MINUTES)) process.destroyForcibly()
            text
        } catch (e: Exception) {
            "Couldn't run the CLI (${command.first()}): ${e.message}"
        }
        if (sendToNotificationBus) {
            val notification: Notification = CageInjector.getInstance(NotificationCreator::class.java)
                .createGenericNotification(output, "WCP CLI", command.drop(1).joinToString(" "), NotificationType.INFORMATION)
            Notifications.Bus.notify(notification)
        }
        return output
    }
}
