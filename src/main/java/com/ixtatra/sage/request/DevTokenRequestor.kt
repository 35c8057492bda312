/*
 * Sends authenticated HTTP requests through UniRestRequestUtil for the create, read, update and
 * delete operations of Requestor, using the developer access token as a bearer credential. Each
 * public method first checks AccessTokenManager.isDeveloperAccessTokenExpired() and throws
 * UnauthorizedRequestException before any network call is made. Most methods then take a fresh
 * header map from getDefaultHeaders. Methods that send raw bytes switch its Content-Type to
 * octet-stream, while the multipart upload builds its own smaller map. Read and delete return the
 * body as a string, and the other methods parse the response as JSON.
 */
package com.ixtatra.sage.request

import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.blobitory.request.UserAgentCreator
import com.ixtatra.cage.exceptions.UnauthorizedRequestException
import com.ixtatra.cage.rest.Requestor
import com.ixtatra.cage.rest.UniRestRequestUtil
import java.io.ByteArrayInputStream
import kong.unirest.HttpResponse
import kong.unirest.JsonNode
import org.apache.http.entity.ContentType

class DevTokenRequestor : Requestor {

    override fun create(url: String, byteArray: ByteArray): HttpResponse<JsonNode> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        val headers = getDefaultHeaders()
        // replace only works because getDefaultHeaders always puts a Content-Type key in the map.
        // It swaps the JSON type for application/octet-stream so the raw bytes are not labelled as
        // JSON.
        headers.replace("Content-Type", ContentType.APPLICATION_OCTET_STREAM.toString())

        val request = UniRestRequestUtil.post(url, headers).body(byteArray)

        return request.asJson()
    }

    override fun create(url: String, postBody: String?, headers: Map<String, String>?): HttpResponse<JsonNode> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        // The caller's headers are applied after the defaults. A null header map or a null body is
        // passed straight on to the request builder.
        val request = UniRestRequestUtil.post(url, getDefaultHeaders()).headers(headers).body(postBody)

        return request.asJson()
    }

    override fun read(url: String): HttpResponse<String> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        val request = UniRestRequestUtil.get(url, getDefaultHeaders())

        // Reads are returned as plain strings, not parsed JSON, which matches the default Accept
        // value of text/plain.
        return request.asString()
    }

    override fun update(url: String, putBody: String): HttpResponse<JsonNode> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        val request = UniRestRequestUtil.put(url, getDefaultHeaders()).body(putBody)

        return request.asJson()
    }

    override fun update(url: String, byteArray: ByteArray): HttpResponse<JsonNode> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        val headers = getDefaultHeaders()
        // This is the same Content-Type swap as the byte-array create, so the PUT sends the bytes
        // as octet-stream.
        headers.replace("Content-Type", ContentType.APPLICATION_OCTET_STREAM.toString())

        val request = UniRestRequestUtil.put(url, headers).body(byteArray)

        return request.asJson()
    }

    override fun updateMultipart(
        url: String,
        byteArray: ByteArray,
        payloadName: String,
        fileName: String,
        isJsonBlob: Boolean
    ): HttpResponse<JsonNode> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        // The multipart request sends only the bearer token, plus a JSON Content-Type when
        // isJsonBlob is true. It leaves out the default Accept and User-Agent headers, and sends
        // no Content-Type for other blobs.
        val headers: HashMap<String, String> = if (isJsonBlob) {
            hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + AccessTokenManager.developerAccessToken,
            )
        } else {
            hashMapOf(
                "Authorization" to "Bearer " + AccessTokenManager.developerAccessToken,
            )
        }

        val request =
            UniRestRequestUtil.put(url, headers)
                .field(payloadName, ByteArrayInputStream(byteArray), fileName)

        return request.asJson()
    }

    override fun delete(url: String): HttpResponse<String> {
        if (AccessTokenManager.isDeveloperAccessTokenExpired()) {
            throw UnauthorizedRequestException("Use the login feature to authenticate against Workday and try again.")
        }

        val request = UniRestRequestUtil.delete(url, getDefaultHeaders())

        return request.asString()
    }

    /**
     * A new map is built on every call, so callers can change their copy without affecting other
     * requests. The token is read at that moment, so the latest stored token is used.
     */
    private fun getDefaultHeaders(): HashMap<String, String> {
        return hashMapOf(
            "Content-Type" to "application/json",
            "Accept" to "text/plain",
            "Authorization" to "Bearer " + AccessTokenManager.developerAccessToken,
            "User-Agent" to UserAgentCreator().createUserAgent()
        )
    }
}
