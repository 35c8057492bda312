package com.ixtatra.sage.request

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixtatra.wcptools.core.Application
import com.ixtatra.wcptools.core.io.AppHubVersionState

/**
 * One app as App Hub knows it, and the content of the app's appManifest.json. A null id means the
 * app has not been uploaded yet. artifactId is the id of the version that artifacts are written to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AppHubApp @JsonCreator constructor(
    @JsonProperty("id") val id: String?,
    @JsonProperty("referenceId") val referenceId: String,
    @JsonProperty("name") val name: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("latestVersion") val latestVersion: String?,
    @JsonProperty("organizationId") val organizationId: String?,
    @JsonProperty("promotionLevel") val promotionLevel: AppHubVersionState? = null,
    @JsonProperty("artifactId") val artifactId: String? = null,
) {
    companion object {
        fun fromApplication(application: Application, artifactId: String? = null) = AppHubApp(
            application.id,
            application.referenceId ?: "",
            application.name,
            application.description,
            application.latestVersion,
            application.organizationId,
            application.promotionLevel,
            artifactId
        )
    }
}
