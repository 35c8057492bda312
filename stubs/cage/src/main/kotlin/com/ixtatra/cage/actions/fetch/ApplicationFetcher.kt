// Stand-in of the maker's cage library: com.ixtatra.cage.actions.fetch.ApplicationFetcher.
package com.ixtatra.cage.actions.fetch

import com.intellij.openapi.project.Project

interface ApplicationFetcher {
    /** Reference ids of the remote apps, ordered. */
    fun fetchOrderedApplicationIds(): List<String>

    /** Downloads each app into the project's `apps/<referenceId>` folder. */
    fun fetchApplications(appIds: List<String>, project: Project)
}
