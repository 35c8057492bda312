// Stand-in of the maker's wcpui library: a site language entry of an .smd file.
package com.ixtatra.wcpui.pmd.tag.site

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter

class Language(var code: String = "", var label: String? = null) {
    @get:JsonAnyGetter
    val otherProperties: MutableMap<String, Any?> = LinkedHashMap()

    @JsonAnySetter
    fun setOther(name: String, value: Any?) {
        otherProperties[name] = value
    }
}
