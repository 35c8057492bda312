// Stand-in of the maker's cage library: Unirest request helpers.
package com.ixtatra.cage.rest

import kong.unirest.GetRequest
import kong.unirest.HttpRequestWithBody
import kong.unirest.HttpResponse
import kong.unirest.JsonNode
import kong.unirest.Unirest

object UniRestRequestUtil {
    fun get(url: String, headers: Map<String, String> = emptyMap()): GetRequest = Unirest.get(url).headers(headers)

    fun post(url: String, headers: Map<String, String>): HttpRequestWithBody = Unirest.post(url).headers(headers)

    fun put(url: String, headers: Map<String, String>): HttpRequestWithBody = Unirest.put(url).headers(headers)

    fun delete(url: String, headers: Map<String, String>): HttpRequestWithBody = Unirest.delete(url).headers(headers)

    fun getAsJson(url: String): JsonNode = checked(url, Unirest.get(url).header("Accept", "application/json").asJson())

    fun getAsBytes(url: String): ByteArray = checked(url, Unirest.get(url).asBytes())

    private fun <T> checked(url: String, response: HttpResponse<T>): T {
        if (!response.isSuccess) throw IllegalStateException("GET $url failed: HTTP ${response.status}")
        return response.body
    }
}
