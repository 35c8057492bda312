package com.ixtatra.sage.attributes

import com.fasterxml.jackson.core.type.TypeReference
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.wcptools.components.Attribute
import com.ixtatra.wcptools.components.AttributeStore
import java.io.File

object AttributesIO {

    private val objectMapper = ObjectMapperProvider.get()
    private val objectWriter = ObjectMapperProvider.getWriter()

    /**
     * Writes the attributes array of the first attribute source object to the default attributes file
     * in the given folder.
     */
    fun writeAttributeSource(sourceText: String, attributesFolder: File) {
        val attributesFile = File(attributesFolder.path, "default.attributes")
        // Only the first source object in the array is used; any others are ignored.
        val attributeSourceNode = objectMapper.readTree(sourceText)[0]
        val attributesArrayNode = attributeSourceNode["attributes"]
        // Writes just the bare attributes array, not its wrapping object, and replaces any
        // existing default.attributes.
        objectWriter.writeValue(attributesFile, attributesArrayNode)
    }

    /**
     * Format attribute source text into an array of attributes and write to attributes file.
     */
    fun copyAttributeSourceForApp(sourceText: String, attributesFolder: File) {
        val attributesFile = File(attributesFolder.path, "default.attributes")
        val attributesNode = objectMapper.readTree(sourceText)
        // The source may be a wrapper object with an "attributes" field or already a bare array;
        // either way the file ends up holding only the array.
        if (attributesNode.isObject) {
            val attrArrayNode = attributesNode["attributes"]
            objectWriter.writeValue(attributesFile, attrArrayNode)
        } else {
            objectWriter.writeValue(attributesFile, attributesNode)
        }
    }

    /**
     * Deserialize attribute source text to an AttributeStore model object.
     */
    fun deserializeAttributeSource(sourceText: String, appId: String): AttributeStore {
        val attrNode = objectMapper.readTree(sourceText)
        // The object form maps straight onto AttributeStore. A bare array is wrapped in a store
        // named "default" under the given appId.
        return if (attrNode.isObject) {
            objectMapper.readValue(sourceText, object : TypeReference<AttributeStore>() {})
        } else {
            AttributeStore("default", appId,
                    attributes = objectMapper.readValue(sourceText, object : TypeReference<List<Attribute>>() {}))
        }
    }

}
