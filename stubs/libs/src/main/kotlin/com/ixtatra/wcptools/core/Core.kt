// Stand-in of the maker's wcptools SDK: errors, app models and the application service (apps, versions, bundles, builds, deploys, tenants).
package com.ixtatra.wcptools.core

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.ixtatra.wcptools.auth.io.TenantConfig
import com.ixtatra.wcptools.core.config.Configuration
import com.ixtatra.wcptools.core.config.SessionProfile
import com.ixtatra.wcptools.core.io.AppHubBuildState
import com.ixtatra.wcptools.core.io.AppHubDeployResponse
import com.ixtatra.wcptools.core.io.AppHubVersionState

open class WcpException(message: String?, val userAdvice: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)

@JsonIgnoreProperties(ignoreUnknown = true)
data class ApiErrorResponse(val error: String? = null, val userAdvice: String? = null)

open class WcpApiException(
    val statusCode: Int,
    val workdayApiErrorResponse: ApiErrorResponse,
    val responseHeaderCommonRequestId: String?
) : WcpException(
    "HTTP $statusCode: ${workdayApiErrorResponse.error ?: "request failed"}" + (responseHeaderCommonRequestId?.let { " (request id $it)" } ?: ""),
    workdayApiErrorResponse.userAdvice
)

class WcpApiUnauthorizedException(workdayApiErrorResponse: ApiErrorResponse, responseHeaderCommonRequestId: String?) :
    WcpApiException(401, workdayApiErrorResponse, responseHeaderCommonRequestId)

@JsonIgnoreProperties(ignoreUnknown = true)
data class Application(
    val id: String? = null,
    val referenceId: String? = null,
    val name: String? = null,
    val description: String? = null,
    val latestVersion: String? = null,
    val organizationId: String? = null,
    val promotionLevel: AppHubVersionState? = null
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class Version(val id: String, val number: String? = null, val promotionState: AppHubVersionState)

@JsonIgnoreProperties(ignoreUnknown = true)
data class Build(val id: String, val status: AppHubBuildState)

class ApplicationService private constructor(private val config: Configuration, private val session: SessionProfile) {
    private val client = WcpRestClient(config) { config.tokenStore.getWcpAccessToken(session).accessToken }
    private val org get() = WcpRestClient.enc(session.organization.uuid)
    private fun app(appId: String) = "/apps/${WcpRestClient.enc(appId)}"

    fun getApplications(): List<Application> = client.get("/organizations/$org/apps")

    fun getApplication(appId: String): Application = client.get(app(appId))

    fun createApplication(referenceId: String, name: String, description: String?): Application =
        client.send("POST", "/organizations/$org/apps", mapOf("referenceId" to referenceId, "name" to name, "description" to description))

    fun updateApplication(appId: String, name: String, description: String?): Application =
        client.send("PUT", app(appId), mapOf("name" to name, "description" to description))

    fun getVersions(appId: String): List<Version> = client.get("${app(appId)}/versions")

    fun uploadBundle(appId: String, bytes: ByteArray): Application =
        client.decode(client.request("PUT", "${app(appId)}/bundle", bytes, "application/octet-stream")!!)

    fun downloadBundle(appId: String): ByteArray? = client.request("GET", "${app(appId)}/bundle", allowMissing = true)

    fun buildVersion(appId: String): Build {
        val deadline = System.currentTimeMillis() + config.buildTimeoutMs
        var build: Build = client.send("POST", "${app(appId)}/builds", null)
        while (build.status == AppHubBuildState.PROCESSING && System.currentTimeMillis() < deadline) {
            Thread.sleep(config.pollIntervalMs)
            build = client.get("/builds/${WcpRestClient.enc(build.id)}")
        }
        return build
    }

    fun deploy(appId: String, buildId: String?, tenant: TenantConfig, tenantToken: String): AppHubDeployResponse =
        client.send("POST", "${app(appId)}/deploys", mapOf("tenant" to tenant.lookupAlias, "buildId" to buildId),
            mapOf("X-Tenant-Token" to tenantToken))

    fun getTenants(): List<TenantConfig> = client.get("/organizations/$org/tenants")

    companion object {
        @JvmStatic
        fun create(config: Configuration, session: SessionProfile): ApplicationService = ApplicationService(config, session)
    }
}
