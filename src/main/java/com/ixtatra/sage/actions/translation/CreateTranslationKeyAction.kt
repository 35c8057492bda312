/*
 * Implements an editor action that turns a selected PMD string literal into a presentationLabels
 * reference. executeAction takes the selected PmdStr and hands it to createLanguageKey, which asks
 * the user through LabelAndLanguageForm for a key and language. That method then writes the
 * language into the SMD and the key into the properties files of the presentationLabels
 * subdirectory. Only after it returns does executeAction rewrite the literal in the editor
 * document. If the dialog yields an empty key or language, nothing is written anywhere. update
 * hides the action unless the string sits under a translatable property and does not already look
 * like a reference.
 */
package com.ixtatra.sage.actions.translation

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR
import com.intellij.openapi.actionSystem.CommonDataKeys.NAVIGATABLE
import com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE
import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.ixtatra.cage.actions.translation.TranslatableAttributes
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.cage.module.CageInjector
import com.ixtatra.cage.psi.PmdPropName
import com.ixtatra.cage.psi.PmdStr
import com.ixtatra.cage.smd.SmdFileType
import com.ixtatra.sage.actions.BaseSageAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.wcpui.pmd.tag.site.Language
import com.ixtatra.wcpui.smd.SmdDeserializer
import java.io.File
import java.util.Locale
import java.util.Properties
import kotlin.text.Charsets.UTF_8
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * Replaces the selected PMD string with a presentationLabels reference, adds the key with an empty
 * value to every presentationLabels properties file that lacks it, and adds the chosen language to
 * the SMD in the same directory.
 */
open class CreateTranslationKeyAction : BaseSageAction("Create Translation Key") {
    private val labelAndLanguageForm = CageInjector.getInstance(LabelAndLanguageForm::class.java)
    private val objectWriter = ObjectMapperProvider.writer
    private val smdDeserializer = SageInjector.getInstance(SmdDeserializer::class.java)

    override fun getMetricActionName(): String {
        return "CreateTranslationKey"
    }

    override fun executeAction(actionEvent: AnActionEvent, project: Project) {
        // getPmdString is open, so an override may return any element; the type check below keeps
        // only PmdStr.
        val tagAttributeSelected = getPmdString(actionEvent) ?: return
        if (tagAttributeSelected !is PmdStr) {
            return
        }
        val labelName = tagAttributeSelected.text
        val psiFile = actionEvent.getRequiredData(PSI_FILE)
        val directory = psiFile.containingDirectory
        // Null when the dialog was cancelled or a field was left empty, which leaves the document
        // untouched.
        val translationParameters = createLanguageKey(actionEvent, directory, labelName) ?: return
        val startOffset = tagAttributeSelected.textOffset
        val endOffset = startOffset + tagAttributeSelected.textLength

        val editor = actionEvent.getRequiredData(EDITOR)
        val document = editor.document
        // For the key "title", the element's text range becomes "<% presentationLabels.title %>".
        runWriteCommandAction(actionEvent.project) { document.replaceString(startOffset, endOffset, "<% presentationLabels." + translationParameters.label + " %>") }
    }

    override fun getActionErrorTitle(): String {
        return "Failed to create the new translation key."
    }

    override fun update(actionEvent: AnActionEvent) {
        val presentation = actionEvent.presentation

        val selectedElement = actionEvent.getData(NAVIGATABLE)
        if (selectedElement is PmdStr) {
            var tagAttribute = ""
            // Climbs three levels to the enclosing node and takes the first PmdPropName child as
            // the attribute name; with none, the empty name is passed to TranslatableAttributes.
            for (pmdPropOrValue in selectedElement.parent.parent.parent.children) {
                if (pmdPropOrValue is PmdPropName) {
                    tagAttribute = pmdPropOrValue.text
                    break
                }
            }

            val labelValue = selectedElement.text
            presentation.isVisible = TranslatableAttributes.isTranslateAttribute(tagAttribute) && !alreadyTranslated(labelValue)
        } else {
            presentation.isVisible = false
        }
    }

    /**
     * Looks for one of '<' or '%', optional spaces, two alphanumeric words joined by a dot,
     * optional spaces, then '%' or '>'; "<% presentationLabels.title %>" matches, plain "Hello"
     * does not.
     */
    private fun alreadyTranslated(labelValue: String) = "[<%][\\s]*[0-9a-zA-Z]+[.][0-9a-zA-Z]+[\\s]*[%>]".toRegex().containsMatchIn(labelValue)

    private fun createLanguageKey(actionEvent: AnActionEvent, directory: PsiDirectory, labelName: String): TranslationParameters? {
        // Throws when the directory holds no SMD, before the dialog is shown.
        val smd = findSMD(directory)

        val smdLanguage = getDefaultLocale(smd)
        val translationParameters = labelAndLanguageForm.promptForLabelKey(labelName, smdLanguage)

        // Both fields must be non-empty; LabelAndLanguageForm clears both on any non-OK exit.
        if (translationParameters.label != "" && translationParameters.language != "") {
            addLanguageToSMD(actionEvent, smd, translationParameters.language)

            val labelsDirectory = findOrCreatePresentationLabelsSubDirectory(actionEvent.project, directory.virtualFile)
            // Listed before any new language file is created, so a newly created file is absent
            // from this list and gets the key through the branch below instead. listFiles yields
            // null if the path cannot be listed.
            val files = File(labelsDirectory!!.path).listFiles()

            val languageFileExists = labelsDirectory.findChild(translationParameters.language + ".properties") != null
            if (!languageFileExists) {
                lateinit var newVirtualFile: VirtualFile
                runWriteCommandAction(actionEvent.project) { newVirtualFile = labelsDirectory.createChildData(this, translationParameters.language + ".properties") }
                val newFile = File(newVirtualFile.path)

                // The first listed entry is used as the key template, and File.listFiles
                // guarantees no order.
                if (files != null && files.isNotEmpty()) {
                    val file = files[0]
                    copyKeys(file, newFile)
                }

                // The copied keys may already include the new label, so it is appended only when
                // missing.
                if (!hasKey(newFile, translationParameters.label)) {
                    // Appends "key=" with a line break, giving the key an empty value.
                    runWriteCommandAction(actionEvent.project) { FileUtils.writeStringToFile(newFile, translationParameters.label + '=' + "\n", UTF_8, true) }
                }
            }

            // An existing file for the chosen language is in this list, so it gets the key here
            // too. A file that already has the key keeps its entry and gets none appended.
            files?.filterNot { hasKey(it, translationParameters.label) }?.forEach {
                runWriteCommandAction(actionEvent.project) { FileUtils.writeStringToFile(it, translationParameters.label + '=' + "\n", UTF_8, true) }
            }

            return translationParameters
        }

        return null
    }

    private fun findSMD(parentDirectory: PsiDirectory): PsiFile {
        val files = parentDirectory.files
        for (file in files) {
            if (file.fileType is SmdFileType) {
                return file
            }
        }

        // Only the first file of SmdFileType is used; none aborts the action.
        throw Exception("Unable to find SMD while creating translation key")
    }

    private fun getDefaultLocale(smd: PsiFile): String {
        val smdInputStream = IOUtils.toInputStream(smd.text, UTF_8)
        val smdJSON = smdDeserializer.deserialize(smdInputStream)
        // Throws IndexOutOfBoundsException when the SMD lists no languages.
        return smdJSON.languages[0].code
    }

    private fun addLanguageToSMD(actionEvent: AnActionEvent, smd: PsiFile, language: String) {
        // The dialog supplies hyphenated tags while Locale.toString uses underscores, e.g. "fr-CA"
        // becomes "fr_CA" with display language "French" in the JVM's default locale.
        val locale = Locale.forLanguageTag(language)
        val smdInputStream = IOUtils.toInputStream(smd.text, UTF_8)
        val smdJSON = smdDeserializer.deserialize(smdInputStream)
        if (smdJSON.languages.any { it.code == locale.toString() }) {
            return
        }
        smdJSON.languages.add(Language(locale.toString(), locale.displayLanguage))
        val smdFile = File(smd.virtualFile.path)
        // Rewrites the whole SMD from the deserialized model (append is false), so its layout
        // comes from objectWriter.
        runWriteCommandAction(actionEvent.project) { FileUtils.writeStringToFile(smdFile, objectWriter.writeValueAsString(smdJSON), UTF_8, false) }
    }

    private fun findOrCreatePresentationLabelsSubDirectory(project: Project?, parent: VirtualFile): VirtualFile? {
        var labelsDirectory: VirtualFile? = parent.findChild("presentationLabels")
        if (labelsDirectory == null) {
            // Creating the directory needs a write action; the lambda assigns the captured
            // variable.
            runWriteCommandAction(project) { labelsDirectory = parent.createChildDirectory(this, "presentationLabels") }
        }
        return labelsDirectory
    }

    /**
     * Properties parsing counts a key even when its value is empty, so "title=" already has
     * "title".
     */
    private fun hasKey(file: File, key: String) = file.reader(UTF_8).use { Properties().apply { load(it) } }.containsKey(key)

    private fun copyKeys(source: File, dest: File) {
        val lines = FileUtils.readLines(source, UTF_8)
        lines.forEach {
            // Keeps the text up to and including the first '='; "title=Hello" gives "title=", and
            // a line without '=' gives an empty string. These writes run outside a write command.
            val key = it.substring(0, it.indexOf('=') + 1)
            FileUtils.writeStringToFile(dest, key + "\n", UTF_8, true)
        }
    }

    /**
     * Open so a subclass can supply the element instead of reading NAVIGATABLE.
     */
    open fun getPmdString(actionEvent: AnActionEvent) : PsiElement? {
        val tagAttributeSelected = actionEvent.getData(NAVIGATABLE)
        if (tagAttributeSelected is PmdStr) {
            return tagAttributeSelected
        } else {
            return null
        }
    }
}
