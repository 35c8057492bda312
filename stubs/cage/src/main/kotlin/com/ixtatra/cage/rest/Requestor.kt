// Stand-in of the maker's cage library: authenticated REST calls, implemented by the plug-in.
package com.ixtatra.cage.rest

import kong.unirest.HttpResponse
import kong.unirest.JsonNode

interface Requestor {
    fun create(url: String, byteArray: ByteArray): HttpResponse<JsonNode>
    fun create(url: String, postBody: String?, headers: Map<String, String>?): HttpResponse<JsonNode>
    fun read(url: String): HttpResponse<String>
    fun update(url: String, putBody: String): HttpResponse<JsonNode>
    fun update(url: String, byteArray: ByteArray): HttpResponse<JsonNode>
    fun updateMultipart(url: String, byteArray: ByteArray, payloadName: String, fileName: String, isJsonBlob: Boolean): HttpResponse<JsonNode>
    fun delete(url: String): HttpResponse<String>
}
