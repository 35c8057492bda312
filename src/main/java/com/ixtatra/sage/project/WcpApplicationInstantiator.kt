/*
 * Creates a new application's files in one of three ways, chosen by the module model's project
 * source. APP_HUB has AppHubFetcher copy an existing app under the new id. EXISTING_FILES copies a
 * chosen local file through LocalFileAppInstantiator. Any other source builds from a named
 * template through the shared ApplicationInstantiator.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.project.ApplicationInstantiator
import com.ixtatra.cage.templates.TemplateLoader
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.AppHubFetcher

class WcpApplicationInstantiator {

    private val virtualFileLocator = SageVirtualFileLocator()

    /**
     * The shared instantiator writes files through the Sage virtual file locator created just
     * above.
     */
    private val cageApplicationInstantiator = ApplicationInstantiator(virtualFileLocator)
    /**
     * The fetcher is obtained from SageInjector once, when this object is constructed.
     */
    private val appHubFetcher = SageInjector.getInstance(AppHubFetcher::class.java)
    private val localFileAppInstantiator = LocalFileAppInstantiator()

    fun instantiateApplication(wcpModuleModel: WcpModuleModel, root: VirtualFile, project: Project) {
        when (wcpModuleModel.projectSource) {
            // appHubReferenceId names the source app, and referenceId becomes the new app's name.
            ProjectSource.APP_HUB -> instantiateFromAppHubApp(
                wcpModuleModel.referenceId,
                wcpModuleModel.appHubReferenceId,
                project
            )
            // localFileToInstantiate is asserted non-null, so the wizard must set it for this
            // source or a NullPointerException is thrown.
            ProjectSource.EXISTING_FILES -> instantiateFromExistingFiles(
                wcpModuleModel.referenceId,
                wcpModuleModel.localFileToInstantiate!!,
                root
            )
            else -> instantiatePresentation(wcpModuleModel.referenceId, root, wcpModuleModel.templateName)
        }
    }

    fun instantiatePresentation(appId: String, root: VirtualFile, templateName: String) {
        val loadedTemplate = TemplateLoader.getTemplate(templateName)
        // appId is passed as both identifiers; if no template exists for templateName, the
        // assertion throws a NullPointerException.
        cageApplicationInstantiator.instantiate(appId, appId, root, loadedTemplate!!.fileList)
    }

    private fun instantiateFromAppHubApp(appId: String, existingAppId: String, project: Project) {
        appHubFetcher.fetchApplicationAndWriteWithNewName(project, existingAppId, appId)
    }

    fun instantiateFromExistingFiles(appId: String, existingApp: VirtualFile, root: VirtualFile) {
        localFileAppInstantiator.instantiate(appId, existingApp, root)
    }
}
