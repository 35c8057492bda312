// Stand-in of the maker's cage library: com.ixtatra.cage.writer.ApplicationPusher.
package com.ixtatra.cage.writer

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface ApplicationPusher {
    /** Uploads the local app folder `<apps>/<appId>` to App Hub; false when nothing was uploaded. */
    fun pushApp(project: Project, appDir: VirtualFile): Boolean
}
