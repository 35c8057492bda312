// Stand-in of the maker's mallet library: the JSON schema (draft-04) of chisel PMD test specification files.
package com.ixtatra.mallet.json

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

object SchemaGenerator {
    @JvmStatic
    fun generateV4SpecificationSchemaString(): String {
        val mapper = ObjectMapper()
        fun obj(vararg pairs: Pair<String, Any>): ObjectNode = mapper.valueToTree(linkedMapOf(*pairs))
        val string = obj("type" to "string")
        val test = obj(
            "type" to "object",
            "required" to listOf("tagId", "property", "description"),
            "properties" to obj(
                "tagId" to obj("type" to "string", "description" to "id of the tag in the PMD page"),
                "property" to obj("type" to "string", "description" to "property of the tag to check"),
                "description" to string,
                "expected" to obj("description" to "expected value of the property")
            )
        )
        val userTest = obj(
            "type" to "object",
            "required" to listOf("description"),
            "properties" to obj("description" to string, "tagIds" to obj("type" to "array", "items" to string))
        )
        val schema = obj(
            "\$schema" to "http://json-schema.org/draft-04/schema#",
            "title" to "Chisel PMD test specification",
            "type" to "object",
            "required" to listOf("appId", "pmdId"),
            "properties" to obj(
                "appId" to string,
                "pmdId" to string,
                "tests" to obj("type" to "array", "items" to test),
                "userTests" to obj("type" to "array", "items" to userTest)
            )
        )
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(schema)
    }
}
