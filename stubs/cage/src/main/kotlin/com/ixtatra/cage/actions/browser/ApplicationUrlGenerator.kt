// Stand-in of the maker's cage library: com.ixtatra.cage.actions.browser.ApplicationUrlGenerator.
package com.ixtatra.cage.actions.browser

import com.ixtatra.wcpui.smd.TaskModel

object ApplicationUrlGenerator {
    /**
     * `<host>/<tenant>/d/inst/<appId>/<siteId>[/<pageId>].htmld`; without a page the first task's page is used,
     * without a site the app id stands for it.
     */
    fun getApplicationUrl(host: String, tenant: String, appId: String, siteId: String?, tasks: List<TaskModel>?, pageId: String = ""): String {
        val page = pageId.ifEmpty { tasks?.firstNotNullOfOrNull { it.pageId } ?: "" }
        return "${host.trimEnd('/')}/$tenant/d/inst/$appId/${siteId ?: appId}" + (if (page.isEmpty()) "" else "/$page") + ".htmld"
    }
}
