// Stand-in of the maker's cage library: com.ixtatra.cage.project.ApplicationInstantiator.
package com.ixtatra.cage.project

import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.templates.TemplateLoader
import java.io.File

class ApplicationInstantiator(private val virtualFileLocator: VirtualFileLocator) {
    /** Writes the template files into the app's presentation folder under [root], replacing the id placeholders. */
    fun instantiate(appId: String, siteId: String, root: VirtualFile, fileList: List<TemplateLoader.TemplateFile>) {
        val presentationDir = virtualFileLocator.findOrCreateVpsSubdirectory(root, appId)
        fun fill(text: String) = text.replace(TemplateLoader.APP_ID, appId).replace(TemplateLoader.SITE_ID, siteId)
        for (templateFile in fileList) {
            val target = File(presentationDir, fill(templateFile.path))
            target.parentFile.mkdirs()
            target.writeText(fill(templateFile.content))
        }
        root.refresh(false, true)
    }
}
