/*
 * Writes the generated v4 specification schema to chisel.schema.json in a given folder. It then
 * registers that file in the project's schema configuration by its path relative to the root.
 */
package com.ixtatra.sage.chisel

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.project.SchemaConfigMaintainer
import com.ixtatra.mallet.json.SchemaGenerator
import org.apache.commons.io.FileUtils
import java.io.File
import java.nio.charset.Charset

object ChiselSchemaGenerator {
  private const val chiselSchemaFileName = "chisel.schema.json"

  fun writeSingleSchema(schemaFolderPath: String): File {
    val schemaString = SchemaGenerator.generateV4SpecificationSchemaString()
    val realSchemaFile = File("$schemaFolderPath/$chiselSchemaFileName")
    // Uses the platform default charset and replaces any existing file rather than appending to
    // it.
    FileUtils.writeStringToFile(realSchemaFile, schemaString, Charset.defaultCharset())
    return realSchemaFile
  }

  fun applySchema(rootPath: String, project: Project, schemaFolder: VirtualFile) {
    val schemaFile = writeSingleSchema(schemaFolder.path)
    val chiselSchemaPath = FileUtil.getRelativePath(File(rootPath), schemaFile)
    // getRelativePath returns null when no relative path can be formed; the schema file is still
    // written, but no config is set.
    if (chiselSchemaPath != null) {
      SchemaConfigMaintainer.setChiselConfig(chiselSchemaPath, project)
    }
  }
}
