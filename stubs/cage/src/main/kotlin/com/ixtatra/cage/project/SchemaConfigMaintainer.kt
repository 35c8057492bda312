// Stand-in of the maker's cage library: com.ixtatra.cage.project.SchemaConfigMaintainer
// (keeps the project's file-kind -> JSON schema mappings in <project>/.idea/jsonSchemas.properties).
package com.ixtatra.cage.project

import com.intellij.openapi.project.Project
import java.io.File
import java.util.Properties

object SchemaConfigMaintainer {
    fun setBusinessObjectConfig(relativeSchemaPath: String, project: Project) = set("businessObject", relativeSchemaPath, "*.businessobject", project)
    fun setSecurityDomainConfig(relativeSchemaPath: String, project: Project) = set("securityDomain", relativeSchemaPath, "*.securitydomain", project)
    fun setBusinessProcessConfig(relativeSchemaPath: String, project: Project) = set("businessProcess", relativeSchemaPath, "*.businessprocess", project)
    fun setAttachmentConfig(relativeSchemaPath: String, project: Project) = set("attachment", relativeSchemaPath, "*.attachment", project)
    fun setApplicationTaskConfig(relativeSchemaPath: String, project: Project) = set("task", relativeSchemaPath, "*.task", project)
    fun setApplicationReportConfig(relativeSchemaPath: String, project: Project) = set("report", relativeSchemaPath, "*.report", project)
    fun setChiselConfig(relativeSchemaPath: String, project: Project) = set("chisel", relativeSchemaPath, "*test.json", project)

    /** Maps [kind] to its schema path (relative to the project root) and the file pattern it applies to. */
    @Synchronized
    internal fun set(kind: String, relativeSchemaPath: String, filePattern: String, project: Project) {
        val config = File(project.basePath, ".idea/jsonSchemas.properties")
        val properties = Properties()
        if (config.isFile) config.reader().use { properties.load(it) }
        properties.setProperty(kind, "${relativeSchemaPath.replace(File.separatorChar, '/')};$filePattern")
        config.parentFile.mkdirs()
        config.writer().use { properties.store(it, "JSON schema mappings: kind = schema path;file pattern") }
    }
}
