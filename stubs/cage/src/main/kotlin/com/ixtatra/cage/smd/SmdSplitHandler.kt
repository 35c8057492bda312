// Stand-in of the maker's cage library: com.ixtatra.cage.smd.SmdSplitHandler (writes each site model to `<siteId>.smd`).
package com.ixtatra.cage.smd

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.ixtatra.dropshipcore.models.PresentationFile
import java.io.File

class SmdSplitHandler {
    private val mapper = ObjectMapper()

    /** With [newAppId], `applicationId` becomes it, and a site named after the old app id is renamed too. */
    fun writeSiteModels(siteModels: List<PresentationFile>, vpsAppDir: File, newAppId: String?) {
        for (site in siteModels) {
            val node = runCatching { mapper.readTree(site.text) as? ObjectNode }.getOrNull()
            if (newAppId == null || node == null) {
                File(vpsAppDir, File(site.fileName).name).writeText(site.text)
                continue
            }
            val oldAppId = node.path("applicationId").asText(null)
            val siteId = node.path("siteId").asText(null)?.takeIf { it != oldAppId } ?: newAppId
            node.put("applicationId", newAppId).put("siteId", siteId)
            if (node.has("id")) node.put("id", siteId)
            File(vpsAppDir, "$siteId.smd").writeText(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node))
        }
    }
}
