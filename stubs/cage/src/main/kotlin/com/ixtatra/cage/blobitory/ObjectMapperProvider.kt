// Stand-in of the maker's cage library: the shared Jackson mapper (Kotlin module, lenient reading, pretty writer).
package com.ixtatra.cage.blobitory

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

object ObjectMapperProvider {
    private val mapper: ObjectMapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @get:JvmName("writerProperty")
    val writer: ObjectWriter
        get() = getWriter()

    fun get(): ObjectMapper = mapper

    fun getWriter(): ObjectWriter = mapper.writerWithDefaultPrettyPrinter()
}
