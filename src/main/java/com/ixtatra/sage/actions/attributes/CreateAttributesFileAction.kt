/*
 * Adds an IDE action that creates a default.attributes file inside a folder named attributes and
 * writes the owning app's reference id into it. update sets visibility from the selected folder's
 * name and the environment. It enables the action only when that folder holds no attributes file
 * yet, and labels the main-menu entry with the app id read from the manifest. executeAction
 * creates the file from the internal template and saves documents. It then rewrites the JSON on
 * disk with the id under referenceID and refreshes the virtual file so the IDE sees the change.
 */
package com.ixtatra.sage.actions.attributes

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.actions.BaseSageAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import icons.SageIcons
import org.apache.commons.io.FileUtils
import java.io.File

class CreateAttributesFileAction : BaseSageAction(ACTION_NAME, SageIcons.ATTRIBUTES_ICON) {

    /**
     * Shared Jackson mapper and writer from the provider; the mapper parses the freshly created
     * file and the writer turns the seeded tree back into text.
     */
    private val objectMapper: ObjectMapper = ObjectMapperProvider.get()
    private val objectWriter: ObjectWriter = ObjectMapperProvider.getWriter()
    /**
     * Reads the app manifest so the main-menu entry can show the app's reference id.
     */
    private val appManifestFileManager: AppManifestFileManager =
        SageInjector.getInstance(AppManifestFileManager::class.java)

    override fun getMetricActionName(): String = "CreateAttributes"

    override fun update(actionEvent: AnActionEvent) {
        val selectedFile =
            actionEvent.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)

        // Finds any child whose extension is attributes, such as default.attributes; a null
        // selection yields null.
        val existingAttributes = selectedFile?.children?.firstOrNull {
            it.extension == TEMPLATE_NAME
        }

        // Visible only when the selected item's name is exactly attributes and the environment is
        // non-prod; the match is case-sensitive, so a folder named Attributes hides the action,
        // and a null selection compares as false.
        actionEvent.presentation.setEnabledAndVisible(
            selectedFile?.name.equals(TEMPLATE_NAME, ignoreCase = false)
                && CageEnvironment.isNonProdEnvironment()
        )
        // This runs after the line above and overrides its enabled flag, so an attributes folder
        // that already holds an attributes file shows the action greyed out rather than letting it
        // add another.
        actionEvent.presentation.isEnabled = existingAttributes == null

        val place = actionEvent.place
        // Only the main-menu entry gets a contextual label; other places keep the text they
        // already have.
        if (place == ActionPlaces.MAIN_MENU) {
            val file = actionEvent.getData(PlatformDataKeys.VIRTUAL_FILE)
            if (file != null && file.exists()) {
                val appDir = AppNameFinder.getAppDirFromFileForSage(file)

                // A file outside any app directory falls back to the bare action name.
                if (appDir == null) {
                    actionEvent.presentation.setText(ACTION_NAME)
                } else {
                    val appId = appManifestFileManager.readAppFromManifest(appDir)?.referenceId
                    when {
                        // A missing manifest, a missing id or a blank id gives plain Attributes;
                        // otherwise, for an app id of abc, the label becomes Attributes in abc.
                        appId.isNullOrBlank() -> actionEvent.presentation.setText(ACTION_NAME)
                        else -> actionEvent.presentation.setText(Message.withArgs("{fileType} in {appId}", ACTION_NAME, appId), false)
                    }
                }
            }
        }
    }

    override fun getActionErrorTitle(): String = "Failed to Create Attributes"

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        val psiDir =
            actionEvent.dataContext.getData(PlatformDataKeys.PSI_ELEMENT)
        val virtualDir =
            actionEvent.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
        // With no selected file the action stops with a message telling the user to select the
        // attributes folder.
        if (virtualDir == null) {
            throw Exception("Select or right click the $TEMPLATE_NAME folder to create an $TEMPLATE_NAME file")
        }

        // Creation proceeds only for a directory PSI element; any other selection falls through
        // with nothing created.
        if (psiDir is PsiDirectory) {
            val internalTemplate =
                FileTemplateManager.getInstance(project).getInternalTemplate(TEMPLATE_NAME)

            // Creates a file named default in the directory from the internal attributes template;
            // the trailing true asks the platform to open the new file.
            val createdFile = CreateFileFromTemplateAction.createFileFromTemplate(
                FILE_NAME,
                internalTemplate,
                psiDir,
                null,
                true
            )

            if (createdFile != null) {
                // Flushes pending editor text to disk so the java.io.File read below sees the
                // template content rather than a stale file.
                FileDocumentManager.getInstance().saveAllDocuments()

                val actualFile = File(createdFile.virtualFile.path)
                val jsonNode = objectMapper.readTree(actualFile)
                // Only a JSON object gets seeded; an array or scalar template result is left as
                // generated.
                if (jsonNode.isObject) {
                    val objectNode = jsonNode as ObjectNode

                    // Seed the new file with the app's reference id
                    val appId = AppNameFinder.getAppIdFromFileForSage(virtualDir)
                    // Adds the referenceID key on the top-level object, or replaces it if the
                    // template already has one.
                    objectNode.set<JsonNode>(REF_ID_KEY, TextNode(appId))

                    val seededJsonString = objectWriter.writeValueAsString(jsonNode)
                    // Writes straight to disk, bypassing the IDE document, which is why the
                    // refresh below is needed.
                    FileUtils.writeStringToFile(actualFile, seededJsonString, Charsets.UTF_8)

                    // Synchronous, non-recursive refresh so the virtual file and any open editor
                    // pick up the rewrite on disk.
                    createdFile.virtualFile.refresh(false, false)
                }
            }
        }
    }

    companion object {
        /**
         * True only for default.attributes; null, any other base name or any other extension
         * returns false, and the File overload below applies the same test to plain java.io files.
         */
        fun isDefaultAttributesFile(file: VirtualFile?): Boolean {
            return file != null && file.extension == "attributes" && file.nameWithoutExtension == "default"
        }
        fun isDefaultAttributesFile(file: File?): Boolean {
            return file != null && file.extension == "attributes" && file.nameWithoutExtension == "default"
        }
        const val ACTION_NAME = "Attributes"
        const val FILE_NAME = "default"
        const val TEMPLATE_NAME = "attributes"
        const val REF_ID_KEY = "referenceID"
        const val ATTRIBUTES_FIELD = "attributes"
    }
}
