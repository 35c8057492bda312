// Stand-in of the maker's wcptools SDK: build, version and deploy wire models.
package com.ixtatra.wcptools.core.io

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

enum class AppHubBuildState { PROCESSING, SUCCEEDED, FAILED }

enum class AppHubVersionState { DEVELOPMENT, RELEASE_CANDIDATE, PRODUCTION }

@JsonIgnoreProperties(ignoreUnknown = true)
data class AppHubDeployResponse(val success: Boolean = false, val commonRequestId: String? = null, val errorMessage: String? = null)
