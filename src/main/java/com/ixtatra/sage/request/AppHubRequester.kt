package com.ixtatra.sage.request

import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.rest.Requestor
import com.intellij.openapi.project.Project
import com.ixtatra.wcptools.components.io.AppHubResourceType
import com.ixtatra.wcptools.core.WcpApiException
import com.ixtatra.wcptools.core.WcpApiUnauthorizedException
import com.ixtatra.wcptools.core.ApiErrorResponse
import java.net.URLEncoder
import kong.unirest.HttpResponse

/**
 * App Hub calls that the SDK does not cover: build logs and artifact upload and delete. Every call
 * goes through the developer token requestor, against the regional API host.
 */
class AppHubRequester(private val requestor: Requestor = DevTokenRequestor()) {
    private val objectMapper = ObjectMapperProvider.get()

    data class BuildLogs(val status: String, val location: String)

    private val apiBase: String
        get() = RegionManager.getRegionalBasedApiHost() + "/api/v1"

    /**
     * Status is "PROCESSING" while the logs are being collected and "COMPLETE" once location can be
     * read.
     */
    fun getBuildLogs(buildId: String, project: Project): BuildLogs {
        val body = checked(requestor.read("$apiBase/builds/${enc(buildId)}/logs")).body
        val node = objectMapper.readTree(body)
        return BuildLogs(node.path("status").asText(""), node.path("location").asText(""))
    }

    /**
     * A location without a scheme is taken as relative to the API host.
     */
    fun getBuildLogDetails(location: String, buildId: String, project: Project): String {
        val url = if (location.startsWith("http")) location else RegionManager.getRegionalBasedApiHost() + location
        return checked(requestor.read(url)).body ?: ""
    }

    fun deleteArtifact(versionId: String, type: AppHubResourceType, project: Project) {
        checked(requestor.delete(artifactUrl(versionId, type)))
    }

    fun writeArtifactBytes(project: Project, bytes: ByteArray, app: AppHubApp, type: AppHubResourceType): AppHubApp {
        val versionId = versionIdOf(app)
        val response = checked(requestor.update(artifactUrl(versionId, type, "${type.type}.zip"), bytes))
        return toApp(response.body?.toString(), app, versionId)
    }

    fun writeArtifactJSON(project: Project, json: String, name: String, app: AppHubApp, type: AppHubResourceType): AppHubApp {
        val versionId = versionIdOf(app)
        val response = checked(requestor.update(artifactUrl(versionId, type, name), json))
        return toApp(response.body?.toString(), app, versionId)
    }

    private fun versionIdOf(app: AppHubApp): String = app.artifactId
        ?: throw IllegalStateException("App ${app.referenceId} has no development version in App Hub to write artifacts to.")

    private fun artifactUrl(versionId: String, type: AppHubResourceType, name: String? = null): String =
        "$apiBase/versions/${enc(versionId)}/artifacts/${type.type}" + (name?.let { "?name=${enc(it)}" } ?: "")

    /**
     * The response is the app as App Hub now has it; without a readable body the given app is kept.
     */
    private fun toApp(body: String?, app: AppHubApp, versionId: String): AppHubApp {
        val updated = body?.let { runCatching { objectMapper.readValue(it, AppHubApp::class.java) }.getOrNull() } ?: app
        return updated.copy(artifactId = versionId)
    }

    /**
     * Error responses become the SDK's exceptions, so they are shown like any other App Hub error.
     */
    private fun <T> checked(response: HttpResponse<T>): HttpResponse<T> {
        if (response.status < 400) return response
        val body = response.body?.toString()
        val error = body?.let { runCatching { objectMapper.readValue(it, ApiErrorResponse::class.java) }.getOrNull() }
            ?: ApiErrorResponse(body ?: "HTTP ${response.status}")
        val requestId = response.headers.getFirst("X-Request-Id").ifEmpty { null }
        throw if (response.status == 401) WcpApiUnauthorizedException(error, requestId) else WcpApiException(response.status, error, requestId)
    }

    private fun enc(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)
}
