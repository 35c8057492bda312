package com.ixtatra.sage.actions

import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.AppManifestFileManager
import javax.swing.Icon

/**
 * This class represents a file template action.
 * When the selected file lies in an app with a reference id, the `update` method will modify the title.
 * This only applies when using the Main Menu. When using the right click option on a folder in context
 * the title should remain as normal.
 */
abstract class CreateSageFileFromTemplateAction(
    private val text: String,
    description: String,
    icon: Icon
) : CreateFileFromTemplateAction(
    text,
    description,
    icon) {

    private val appManifestFileManager: AppManifestFileManager = SageInjector.getInstance(AppManifestFileManager::class.java)

    init {
        // Passing false means characters in text are not read as mnemonic markers.
        templatePresentation.setText(text, false)
    }

    override fun update(e: AnActionEvent) {
        // Only the main menu gets the app-specific title. Other places, such as right-click,
        // always show plain text.
        if (e.place == ActionPlaces.MAIN_MENU) {
            val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
            // With no selected file, or one that no longer exists, the text is not set by this
            // branch.
            if (file != null && file.exists()) {
                val appDir = AppNameFinder.getAppDirFromFileForSage(file)
                if (appDir == null) {
                    e.presentation.text = text
                } else {
                    val app =  appManifestFileManager.readAppFromManifest(appDir)
                    val appId = app?.referenceId
                    // If the manifest cannot be read (null app) or its reference id is blank, the
                    // plain title is kept.
                    if(appId == null || appId.isBlank()){
                        e.presentation.text = text
                    } else {
                        // Fills the placeholders with the template text and the app's reference
                        // id. false keeps characters in appId from being read as mnemonics.
                        e.presentation.setText(Message.withArgs(
                            "{fileType} in {appId}", text, appId), false)
                    }
                }
            }
        } else {
            e.presentation.text = text
        }
    }
}
