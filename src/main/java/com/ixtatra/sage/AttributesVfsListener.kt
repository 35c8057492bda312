/*
 * Rewrites default attributes files after they are copied or moved into a folder named
 * "attributes", reacting to each batch of virtual file system events once it has been applied.
 * Copy and move events take the same path: check the source file and the target folder's name,
 * parse the JSON with the shared mapper, pick the node to keep, and write it back with the shared
 * writer. For a copy the new content goes to the newly created file, leaving the source untouched.
 * For a move it goes to the moved file itself. UpdateSchemasStartupActivity subscribes this
 * listener for each project.
 */
package com.ixtatra.sage

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.sage.actions.attributes.CreateAttributesFileAction

/**
 * Unwraps default attributes files that are copied or moved into an "attributes" folder,
 * keeping only the inner "attributes" node.
 */
class AttributesVfsListener : BulkFileListener {
  private val objectMapper: ObjectMapper = ObjectMapperProvider.get()
  private val objectWriter: ObjectWriter = ObjectMapperProvider.getWriter()

  /**
   * Runs after the batch is applied, so the copied file can be looked up and the moved file is
   * already under its new parent; events of other types are ignored.
   */
  override fun after(events: MutableList<out VFileEvent>) {
    events.forEach { event ->
      when (event) {
        is VFileCopyEvent -> {
          if (CreateAttributesFileAction.isDefaultAttributesFile(event.file) && event.newParent.name == "attributes") {
            val fileBytes = event.file.contentsToByteArray()
            val attributesObjectNode = objectMapper.readTree(fileBytes)
            val newAttributeNode = if (attributesObjectNode.isObject) {
              // Keeps only the inner node, so a file like {"attributes": {...}} is written back as
              // just the inner {...}.
              attributesObjectNode["attributes"]
            } else {
              // A root that is not an object, such as an array, is written back as it was parsed.
              attributesObjectNode
            }

            // If the created file cannot be found, nothing is written.
            event.findCreatedFile()?.setBinaryContent(objectWriter.writeValueAsBytes(newAttributeNode))
          }
        }
        is VFileMoveEvent -> {
          if (CreateAttributesFileAction.isDefaultAttributesFile(event.file) && event.newParent.name == "attributes") {
            val fileBytes = event.file.contentsToByteArray()
            val attributesObjectNode = objectMapper.readTree(fileBytes)
            val newAttributeNode = if (attributesObjectNode.isObject) {
              attributesObjectNode["attributes"]
            } else {
              attributesObjectNode
            }

            // The moved file is the same virtual file, so its content is replaced in place.
            event.file.setBinaryContent(objectWriter.writeValueAsBytes(newAttributeNode))
          }
        }
      }
    }
  }
}
