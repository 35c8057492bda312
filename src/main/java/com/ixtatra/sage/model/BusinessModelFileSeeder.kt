/*
 * Rewrites a newly created model JSON file on disk so that its label, description and default
 * collection follow from its camel-case name. seedFile saves open documents, reads the file with
 * the shared mapper, splits the name into words, sets the fields, writes the JSON back as UTF-8
 * and refreshes the virtual file.
 */
package com.ixtatra.sage.model

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiFile
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.messages.Message
import java.io.File
import org.apache.commons.io.FileUtils
import org.atteo.evo.inflector.English

/**
 * Seeds the label, description and default collection fields of a newly created model file
 */
class BusinessModelFileSeeder {

    private val objectMapper = ObjectMapperProvider.get()
    private val objectWriter = ObjectMapperProvider.getWriter()

    private val nameKey = "name"
    private val labelKey = "label"
    private val descriptionKey = "description"
    private val defaultCollectionKey = "defaultCollection"

    /**
     * Zero-width split before each capital letter except at the start, so ExpenseReport gives
     * Expense and Report.
     */
    private val splitRegex = "(?<!^)(?=[A-Z])"

    fun seedFile(createdElement: PsiFile) {

        // Flushes editor buffers first so that the read below sees the current contents, not a
        // stale disk copy.
        FileDocumentManager.getInstance().saveAllDocuments()
        val actualFile = File(createdElement.virtualFile.path)
        val jsonNode = objectMapper.readTree(actualFile)

        // A JSON root that is not an object is left untouched and nothing is written.
        if (jsonNode.isObject) {
            val objectNode = jsonNode as ObjectNode
            // The name field must be present, since get returns null without it and textValue
            // would then fail.
            val name = objectNode.get(nameKey).textValue()
            val partsOfName = name.split(Regex(splitRegex))

            val formattedName = generateLabel(partsOfName)
            objectNode.set<JsonNode>(labelKey, TextNode(formattedName))

            // The description is replaced only when the template already has that key; it is never
            // added.
            if (objectNode.get(descriptionKey) != null) {
                objectNode.set<JsonNode>(descriptionKey, TextNode(Message.withArgs("Business Process Type for {name}", formattedName)))
            }

            val defaultCollection = objectNode.get(defaultCollectionKey)

            if (defaultCollection != null) {
                val collectionNameParts = partsOfName.toMutableList()
                // Only the last word is made plural: ExpenseReport gives the label Expense Reports
                // and, once the first word is lowercased, the name expenseReports.
                collectionNameParts[partsOfName.lastIndex] = English.plural(partsOfName[partsOfName.lastIndex], 2)

                val collectionLabel = generateLabel(collectionNameParts)
                collectionNameParts[0] = collectionNameParts[0].lowercase()
                val collectionName = collectionNameParts.fold("") { aggregate, partOfName ->
                    aggregate + partOfName
                }

                val defaultCollectionObject = defaultCollection as ObjectNode
                defaultCollectionObject.set<JsonNode>(nameKey, TextNode(collectionName))
                defaultCollectionObject.set<JsonNode>(labelKey, TextNode(collectionLabel))
            }

            val jsonAsString = objectWriter.writeValueAsString(objectNode)
            FileUtils.writeStringToFile(actualFile, jsonAsString, Charsets.UTF_8)
            // Refreshing lets the IDE pick up content written outside its document layer.
            createdElement.virtualFile.refresh(false, false)
        }
    }

    /**
     * Joins the words with single spaces; trim drops the trailing space that the fold leaves.
     */
    private fun generateLabel(partsOfLabelList: List<String>): String {
        return partsOfLabelList.fold("") { aggregate, partsOfLabel -> "$aggregate$partsOfLabel " }.trim()
    }
}
