// Stand-in of the maker's wcptools SDK: the HTTP transport to the WCP REST API (bearer token, proxy, timeouts, error mapping).
package com.ixtatra.wcptools.core

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.ixtatra.wcptools.core.config.Configuration
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLEncoder
import java.net.UnknownHostException

class WcpRestClient(private val config: Configuration, private val token: () -> String) {

    fun request(
        method: String,
        path: String,
        body: ByteArray? = null,
        contentType: String = "application/json",
        headers: Map<String, String> = emptyMap(),
        allowMissing: Boolean = false
    ): ByteArray? {
        val url = "${config.apiHost}/api/v1$path"
        val proxy = config.httpClientSettings.proxy?.let { Proxy(Proxy.Type.HTTP, InetSocketAddress(it.hostname, it.port)) } ?: Proxy.NO_PROXY
        val connection = try {
            URI(url).toURL().openConnection(proxy) as HttpURLConnection
        } catch (e: IllegalArgumentException) {
            throw WcpException("Invalid WCP URL: $url", null, e)
        }
        try {
            connection.requestMethod = method
            connection.connectTimeout = config.httpClientSettings.socketTimeoutMs
            connection.readTimeout = config.httpClientSettings.socketTimeoutMs
            connection.setRequestProperty("Authorization", "Bearer ${token()}")
            connection.setRequestProperty("Accept", "application/json, */*")
            headers.forEach(connection::setRequestProperty)
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            if (status == 404 && allowMissing) return null
            if (status >= 400) {
                val text = connection.errorStream?.use { it.readBytes() }
                val error = text?.let { runCatching { mapper.readValue<ApiErrorResponse>(it) }.getOrNull() }
                    ?: ApiErrorResponse(text?.toString(Charsets.UTF_8)?.ifBlank { null } ?: "HTTP $status")
                val requestId = connection.getHeaderField("X-Request-Id")
                throw if (status == 401) WcpApiUnauthorizedException(error, requestId) else WcpApiException(status, error, requestId)
            }
            return connection.inputStream.use { it.readBytes() }
        } catch (e: UnknownHostException) {
            throw e
        } catch (e: SocketTimeoutException) {
            throw e
        } catch (e: IOException) {
            throw WcpException("Request $method $url failed: ${e.message ?: e.javaClass.simpleName}", null, e)
        } finally {
            connection.disconnect()
        }
    }

    inline fun <reified T> decode(bytes: ByteArray): T = try {
        mapper.readValue(bytes)
    } catch (e: IOException) {
        throw WcpException("Unreadable response from the WCP service: ${e.message}", null, e)
    }

    inline fun <reified T> get(path: String): T = decode(request("GET", path)!!)

    inline fun <reified T> send(method: String, path: String, body: Any?, headers: Map<String, String> = emptyMap()): T =
        decode(request(method, path, body?.let { mapper.writeValueAsBytes(it) } ?: ByteArray(0), headers = headers)!!)

    companion object {
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        fun enc(segment: String): String = URLEncoder.encode(segment, Charsets.UTF_8).replace("+", "%20")
    }
}
