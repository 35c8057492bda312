// Stand-in of the maker's wcptools SDK: app sources, attributes and the component service.
package com.ixtatra.wcptools.components

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixtatra.wcptools.components.io.AppHubResourceType
import com.ixtatra.wcptools.core.WcpRestClient
import com.ixtatra.wcptools.core.config.Configuration
import com.ixtatra.wcptools.core.config.SessionProfile

@JsonIgnoreProperties(ignoreUnknown = true)
data class Source(val id: String? = null, val name: String? = null, val filename: String = "", val type: String? = null)

@JsonIgnoreProperties(ignoreUnknown = true)
data class SourceCollection(val data: List<Source> = emptyList())

class Attribute {
    @get:JsonAnyGetter
    val properties: MutableMap<String, Any?> = LinkedHashMap()

    @JsonAnySetter
    fun set(name: String, value: Any?) {
        properties[name] = value
    }

    override fun equals(other: Any?) = other is Attribute && other.properties == properties
    override fun hashCode() = properties.hashCode()
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class AttributeStore(
    val name: String = "default",
    @JsonProperty("referenceID") val referenceId: String? = null,
    val attributes: List<Attribute> = emptyList()
)

class ComponentService private constructor(config: Configuration, session: SessionProfile) {
    private val client = WcpRestClient(config) { config.tokenStore.getWcpAccessToken(session).accessToken }

    fun getSources(appId: String): SourceCollection = client.get("/apps/${WcpRestClient.enc(appId)}/sources")

    fun getSourceText(appId: String, sourceId: String): String =
        client.request("GET", "/apps/${WcpRestClient.enc(appId)}/sources/${WcpRestClient.enc(sourceId)}")!!.toString(Charsets.UTF_8)

    fun getArtifact(versionId: String, type: AppHubResourceType): ByteArray? =
        client.request("GET", "/versions/${WcpRestClient.enc(versionId)}/artifacts/${type.type}", allowMissing = true)

    companion object {
        @JvmStatic
        fun create(config: Configuration, session: SessionProfile): ComponentService = ComponentService(config, session)
    }
}
