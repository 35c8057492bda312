/*
 * Creates a test file with the Chisel file type's extension, then overwrites its contents with the
 * bundled chisel template, stamped with the app id found for the new file. create relies on the
 * base action to make the file. It then reads the template resource, sets appId in the parsed JSON
 * and writes the result straight to the file's path on disk. update offers the action only in
 * non-production environments and only on a folder named tests.
 */
package com.ixtatra.sage.actions.presentation

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.ide.actions.CreateFileAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.blobitory.ObjectMapperProvider
import com.ixtatra.sage.chisel.ChiselTestFileType
import icons.SageIcons
import java.io.File
import java.nio.charset.Charset
import org.apache.commons.io.FileUtils

class CreateChiselTestFileAction: CreateFileAction("Pmd Test File", "", SageIcons.PRESENTATION_ICON) {

  companion object {
    const val ACTION_NAME: String = "Pmd Test File"
  }

  private val objectMapper = ObjectMapperProvider.get()
  private val objectWriter = ObjectMapperProvider.getWriter()
  private val chiselTemplate: String = "chisel.chisel.ft"
  private val fileTemplateResourceFolder = "/fileTemplates/internal/"

  override fun create(newName: String, directory: PsiDirectory): Array<PsiElement> {
    val psiElements = super.create(newName, directory)
    if(psiElements.isNotEmpty()) {
      val virtualFile: VirtualFile = psiElements.first().containingFile.virtualFile
      // When no app id is found an empty string is stored, so the appId field is always present.
      val appId = AppNameFinder.getAppIdFromFileForCage(virtualFile) ?: ""
      val chiselContent = this.javaClass.getResource(fileTemplateResourceFolder + chiselTemplate).readText(Charsets.UTF_8)
      // The cast assumes the template's top-level JSON is an object; any other shape throws here.
      val jsonContent = objectMapper.readTree(chiselContent) as ObjectNode
      jsonContent.put("appId", appId)
      val newContents = objectWriter.writeValueAsString(jsonContent)
      FileUtils.writeStringToFile(File(virtualFile.path), newContents, Charset.defaultCharset())
    }
    return psiElements
  }

  override fun getDefaultExtension(): String? = ChiselTestFileType.INSTANCE.defaultExtension

  override fun update(e: AnActionEvent) {
    val selectedFile = e.dataContext.getData(PlatformDataKeys.VIRTUAL_FILE)
    if(CageEnvironment.isNonProdEnvironment()) {
      e.presentation.isEnabledAndVisible = selectedFile?.name.equals("tests")
    } else {
      e.presentation.isEnabledAndVisible = false
    }
  }

}
