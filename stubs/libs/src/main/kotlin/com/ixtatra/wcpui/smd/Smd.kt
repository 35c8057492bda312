// Stand-in of the maker's wcpui library: .smd site model and .amd application model readers.
package com.ixtatra.wcpui.smd

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.ixtatra.wcpui.doctor.json.ObjectMapperProvider
import com.ixtatra.wcpui.pmd.tag.site.Language
import java.io.InputStream

@JsonPropertyOrder("applicationId", "siteId", "languages")
class SiteModel(
    var applicationId: String = "",
    var siteId: String = "",
    var languages: MutableList<Language> = mutableListOf()
) {
    @get:JsonAnyGetter
    val otherProperties: MutableMap<String, Any?> = LinkedHashMap()

    @JsonAnySetter
    fun setOther(name: String, value: Any?) {
        otherProperties[name] = value
    }
}

class SmdDeserializer {
    fun deserialize(input: InputStream): SiteModel =
        input.use { ObjectMapperProvider.getInstance().baseObjectMapper.readValue(it, SiteModel::class.java) }
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class TaskModel(val id: String? = null, val pageId: String? = null)

@JsonIgnoreProperties(ignoreUnknown = true)
data class ApplicationModel(val applicationId: String? = null, val tasks: List<TaskModel>? = null)
