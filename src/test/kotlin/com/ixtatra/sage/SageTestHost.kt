package com.ixtatra.sage

import com.intellij.idea.Launcher
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.wcpservice.WcpService
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import javax.swing.text.JTextComponent

/**
 * One host per test JVM: the local WCP service on a free loopback port, and the plug-in loaded
 * from plugin.xml by the host stand-in's launcher on a project folder.
 */
object SageTestHost {
    val work: File = Files.createTempDirectory("sage-test").toFile()
    val data = File(work, "wcp-data")
    val service = WcpService(data.toPath(), 0).also { it.start() }
    val project = File(work, "project").apply { mkdirs() }

    init {
        File("../stubs/languageserver/target/languageserver-stub-1.0.0.jar").copyTo(File(data, "resources/languageserver-stub-1.0.0.jar"), true)
        val cli = File(work, "wcp").apply {
            writeText("#!/bin/sh\nWCP_DATA='${data.path}' exec '${File("../stubs/wcp-service/wcp").absolutePath}' \"$@\"\n")
            setExecutable(true)
        }
        mapOf(
            "java.awt.headless" to "true", "cage.properties" to File(work, "none.properties").path,
            "wcp.host" to "http://127.0.0.1:${service.port()}", "cage.environment" to "DEV",
            "idea.plugins.path" to File(work, "plugins").path, "cage.cli.path" to cli.path,
            "user.home" to work.path
        ).forEach { (k, v) -> System.setProperty(k, v) }
        Launcher.start(project)
    }

    /** Runs launcher commands and returns what they printed. */
    fun run(vararg commands: String): String {
        val out = ByteArrayOutputStream()
        val real = System.out
        System.setOut(PrintStream(TeeStream(real, out), true))
        try {
            commands.forEach { Launcher.execute(it) }
        } finally {
            System.setOut(real)
        }
        return out.toString()
    }

    /** Does the browser's part: opens a URL and follows redirects, as the sign-in page expects. */
    fun browse(url: String): Int {
        var next = url
        repeat(5) {
            val connection = URL(next).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val status = connection.responseCode
            if (status !in 300..399) return status
            next = connection.getHeaderField("Location")
        }
        error("too many redirects")
    }

    val octopaas: Octopaas get() = SageInjector.getInstance(Octopaas::class.java)

    /** Signs in unless a developer session is already there. */
    fun signedIn() {
        if (AccessTokenManager.isDeveloperAccessTokenExpired() || !SessionProfileManager.isSessionInitialized()) {
            SessionProfileManager.resetSession()
            signIn()
        }
    }

    /** Signs the developer in through the browser flow; the company dialog takes its default, the primary one. */
    fun signIn(url: String = octopaas.getDevSiteAuthenticationURL()) {
        browse(url)
        waitUntil { SessionProfileManager.isSessionInitialized() }
    }

    /** Waits until the condition holds, letting the event thread run meanwhile. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            javax.swing.SwingUtilities.invokeAndWait {}
            if (runCatching(condition).getOrDefault(false)) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The texts of the text components in a window's content, depth first. */
    fun texts(c: Container): List<String> =
        c.components.flatMap { (if (it is JTextComponent) listOf(it.text) else emptyList()) + (if (it is Container) texts(it) else emptyList()) }

    private class TeeStream(val a: PrintStream, val b: ByteArrayOutputStream) : java.io.OutputStream() {
        override fun write(c: Int) { a.write(c); b.write(c) }
        override fun write(buf: ByteArray, off: Int, len: Int) { a.write(buf, off, len); b.write(buf, off, len) }
    }
}
