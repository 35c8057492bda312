// Stand-in of the maker's cage library: com.ixtatra.cage.project.SchemaGenerator (the project's `schemas` folder and cage's presentation schemas).
package com.ixtatra.cage.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.InputStream

class SchemaGenerator {
    fun doesSchemaFolderExist(projectRoot: File): Boolean = File(projectRoot, SCHEMA_FOLDER).isDirectory

    /** Rewrites cage's own schemas in the existing schema folder and returns it. */
    fun rewriteSchemas(projectRoot: File): File {
        val folder = File(projectRoot, SCHEMA_FOLDER).apply { mkdirs() }
        PRESENTATION_SCHEMAS.keys.forEach { name -> File(folder, name).writeBytes(resource(name)) }
        return folder
    }

    /** Creates the schema folder under [root], writes cage's schemas into it and registers them. */
    fun applySchemas(root: VirtualFile, project: Project): VirtualFile {
        val folder = root.findChild(SCHEMA_FOLDER) ?: root.createChildDirectory(this, SCHEMA_FOLDER)
        PRESENTATION_SCHEMAS.forEach { (name, pattern) ->
            createSingleSchema(name, folder, resource(name).inputStream())
            SchemaConfigMaintainer.set(name.substringBefore('.'), "$SCHEMA_FOLDER/$name", pattern, project)
        }
        return folder
    }

    /** Writes [content] (empty when null) to [fileName] in [folder]. */
    fun createSingleSchema(fileName: String, folder: VirtualFile, content: InputStream?): VirtualFile {
        val bytes = content?.use { it.readBytes() } ?: ByteArray(0)
        val file = folder.findChild(fileName) ?: folder.createChildData(this, fileName)
        file.setBinaryContent(bytes)
        return file
    }

    private fun resource(name: String): ByteArray =
        SchemaGenerator::class.java.getResourceAsStream("/cageSchemas/$name")!!.use { it.readBytes() }

    companion object {
        const val SCHEMA_FOLDER = "schemas"
        private val PRESENTATION_SCHEMAS = mapOf("amd.schema.json" to "*.amd", "smd.schema.json" to "*.smd", "pmd.schema.json" to "*.pmd")
    }
}
