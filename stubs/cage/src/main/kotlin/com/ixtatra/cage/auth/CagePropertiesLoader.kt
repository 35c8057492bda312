// Stand-in of the maker's cage library: loads the cage settings file into system properties (-D values win).
package com.ixtatra.cage.auth

import com.ixtatra.wcptools.core.config.WcpEnvironment
import java.io.File
import java.util.Properties

object CagePropertiesLoader {
    init {
        val file = File(System.getProperty("cage.properties") ?: "${System.getProperty("user.home")}/.cage/cage.properties")
        if (file.isFile) {
            val properties = Properties().apply { file.reader().use { load(it) } }
            properties.stringPropertyNames().filter { System.getProperty(it) == null }
                .forEach { System.setProperty(it, properties.getProperty(it).trim()) }
        }
    }

    val environmentProperty: String
        get() = System.getProperty("cage.environment")?.trim()?.uppercase()?.ifEmpty { null } ?: "PROD"

    fun getEnvironmentApiHost(): WcpEnvironment =
        WcpEnvironment.values().firstOrNull { it.name == environmentProperty } ?: WcpEnvironment.PROD

    fun getWcpHost(): String = getEnvironmentApiHost().host.trimEnd('/')

    fun getPmdLanguageServerPathProperty(): String? = System.getProperty("cage.pmd.languageserver.path")?.ifBlank { null }

    fun debugLanguageServer(): Boolean? = System.getProperty("cage.debug.languageserver")?.trim()?.toBoolean()
}
