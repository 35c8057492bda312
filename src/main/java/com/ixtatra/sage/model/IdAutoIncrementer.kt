/*
 * Gives a newly created model file the next numeric id among the files of the same type in its
 * directory. setIdOnModel saves open documents, scans the sibling files for their highest id, then
 * rewrites the new file's JSON with that value plus one and refreshes the virtual file.
 */
package com.ixtatra.sage.model

import com.fasterxml.jackson.databind.node.IntNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiFile
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import java.io.File
import org.apache.commons.io.FileUtils

class IdAutoIncrementer {

    private val objectMapper = ObjectMapperProvider.get()
    private val objectWriter = ObjectMapperProvider.getWriter()

    private val idKey = "id"

    fun setIdOnModel(createdElement: PsiFile, fileType: FileType) {

        // Saving first means both the sibling scan and the read of the new file see the editor's
        // contents.
        FileDocumentManager.getInstance().saveAllDocuments()

        val idToSet = getIdForNewModel(fileType, createdElement)
        val actualFile = File(createdElement.virtualFile.path)
        val jsonNode = objectMapper.readTree(actualFile)

        if (jsonNode.isObject) {
            val objectNode = jsonNode as ObjectNode
            // Overwrites any id that the template already carried.
            objectNode.put(idKey, IntNode(idToSet))
            val jsonAsString = objectWriter.writeValueAsString(objectNode)
            FileUtils.writeStringToFile(actualFile, jsonAsString, Charsets.UTF_8)
            createdElement.virtualFile.refresh(false, false)
        }
    }

    /**
     * Skips the created file itself, files of other types, non-object roots and objects with no
     * id. asInt yields 0 for non-numeric values, which never beats the starting value. Ids 3 and 7
     * give 8; no matching files give 1.
     */
    private fun getIdForNewModel(fileType: FileType, createdElement: PsiFile): Int {

        var highestIdFound = 0
        val directory = createdElement.containingDirectory
        val files = directory.files

        files.forEach {
            if (it != createdElement && it.fileType.equals(fileType)) {
                val path = it.virtualFile.path
                val jsonNode = objectMapper.readTree(File(path))

                if (jsonNode.isObject) {
                    val objectNode = jsonNode as ObjectNode

                    if (objectNode.get(idKey) != null) {
                        val currentId = objectNode.get(idKey).asInt()

                        if (currentId > highestIdFound) {
                            highestIdFound = currentId
                        }
                    }
                }
            }
        }

        return highestIdFound + 1
    }
}
