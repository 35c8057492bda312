package com.ixtatra.sage.chisel

import com.intellij.execution.Location
import com.intellij.execution.PsiLocation
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.search.GlobalSearchScope
import com.ixtatra.sage.project.SageVirtualFileLocator

class PmdTestLocator :
    SMTestLocator {

  private val sageVirtualFileLocator = SageVirtualFileLocator()

  override fun getLocation(
    protocol: String,
    path: String,
    project: Project,
    scope: GlobalSearchScope
  ): List<Location<PsiElement>> {
    // App    - the app folder
    // Page   - the test files of the page
    // Tag    - the JSON objects with a matching tagId in the page's test files
    // Unit   - the tag objects whose description matches the test id

    return when (protocol) {
      APP_TEST_PROTOCOL -> {
        val appId = path
        val appLocation = getAppFolderLocation(project, appId)
          ?: return mutableListOf()
        mutableListOf(appLocation)
      }
      PAGE_TEST_PROTOCOL -> {
        // Needs at least two "/"-separated parts or destructuring throws.
        val (appId, pageId) = path.split("/")
        val pageFileLocations = getTestFileLocations(project, appId, pageId)
        pageFileLocations.toMutableList()
      }
      TAG_TEST_PROTOCOL -> {
        // Needs at least three "/"-separated parts; a tagId containing "/" is cut at its first
        // "/".
        val (appId, pageId, tagId) = path.split("/")
        val pageFileLocations = getTestFileLocations(project, appId, pageId)
        pageFileLocations.map { pageLocation ->
          getTagTestLocations(project, pageLocation, tagId)
        }.flatten().toMutableList()
      }
      UNIT_TEST_PROTOCOL -> {
        // Fewer than four "/"-separated parts throws here, and extra parts are dropped, so an id
        // containing "/" is cut at its first "/".
        val (appId, pageId, tagId, testId) = path.split("/")
        val pageFileLocations = getTestFileLocations(project, appId, pageId)
        pageFileLocations.map { pageLocation ->
          getTagTestLocations(project, pageLocation, tagId)
        }.flatten().filter { tagLocation ->
          filterJsonElementByPropertyValue(tagLocation.psiElement as JsonObject, "description", testId)
        }.toMutableList()
      }
      else -> mutableListOf()
    }
  }


  /*
   * Finds the App Folder
   * ---------------------------------------
   */
  private fun getAppFolderLocation(project: Project, appId: String): Location<PsiElement>? {
    val virtualAppFolder = sageVirtualFileLocator.findAppFolder(project, appId)
      ?: return null
    val appFolder = PsiManager.getInstance(project).findDirectory(virtualAppFolder)
      ?: return null
    return PsiLocation(project, appFolder)
  }

  /*
   * Finds the Page File for a specific page
   * ---------------------------------------
   */
  private fun getPageLocation(project: Project, appId: String, pageId: String): Location<PsiElement>? {
    val pageFile = sageVirtualFileLocator.findPageFile(project, appId, pageId)
      ?: return null
    val pageFilePsiFile = PsiManager.getInstance(project).findFile(pageFile)
      ?: return null
    return PsiLocation(project, pageFilePsiFile)
  }

  /*
   * Finds the Test file locations for an App page.
   */
  private fun getTestFileLocations(
    project: Project,
    appId: String,
    pageId: String
  ): List<Location<PsiElement>> {
    return sageVirtualFileLocator.findTestFiles(project, appId, pageId)
      .map { pageFile ->
        PsiManager.getInstance(project).findFile(pageFile)
      }.map { pageFilePsiFile ->
        PsiLocation(project, pageFilePsiFile as PsiElement)
      }
  }

  /*
   * Finds sub locations in a test file for a specific tag.
   *
   * Sometimes there will be more than one tag entry in a test page, so we need to scan the whole page.
   */
  private fun getTagTestLocations(
    project: Project,
    pageLocation: Location<PsiElement>,
    tagId: String
  ): List<Location<PsiElement>> {
    val matchedElements = mutableListOf<PsiElement>()
    pageLocation.psiElement.accept(object : PsiRecursiveElementVisitor() {
      override fun visitElement(element: PsiElement) {
        // Visiting children first means nested objects are searched too, so a matching object
        // inside another matching one is also returned.
        super.visitElement(element)
        if (element is JsonObject && filterJsonElementByPropertyValue(element, "tagId", tagId)) {
          matchedElements.add(element)
        }
      }
    })

    return matchedElements.map { PsiLocation(project, it) }
  }

  /*
   * Checks whether the JSON object has a string property with the given name and the given value
   */
  private fun filterJsonElementByPropertyValue (
    element: JsonObject,
    propertyName: String,
    propertyValue: String
  ): Boolean {
    val entryValue = element.findProperty(propertyName)?.value
    // A missing property or a non-string value, such as a number, never matches.
    return entryValue is JsonStringLiteral && entryValue.value == propertyValue
  }

  /**
   * These strings must match the prefixes built by createLocationId for getLocation to route them.
   */
  companion object {
    const val APP_TEST_PROTOCOL = "pmd:appTest"
    const val PAGE_TEST_PROTOCOL = "pmd:pageTest"
    const val TAG_TEST_PROTOCOL = "pmd:tagTest"
    const val UNIT_TEST_PROTOCOL = "pmd:unitTest"

    /*
     * Creates an Id to reference an App Test Location.
     */
    fun createLocationId(
      appId: String
    ): String {
      return "$APP_TEST_PROTOCOL://$appId"
    }

    /*
     * Creates an Id to reference an Page Test Location.
     */
    fun createLocationId(
      appId: String,
      pageId: String
    ): String {
    return "$PAGE_TEST_PROTOCOL://$appId/$pageId"
    }

    /*
     * Creates an Id to reference an Tag Test Location.
     */
    fun createLocationId(
      appId: String,
      pageId: String,
      tagId: String
    ): String {
      return "$TAG_TEST_PROTOCOL://$appId/$pageId/$tagId"
    }

    /*
     * Creates an Id to reference an Unit Test Location.
     */
    fun createLocationId(
      appId: String,
      pageId: String,
      tagId: String,
      testId: String
    ): String {
      return "$UNIT_TEST_PROTOCOL://$appId/$pageId/$tagId/$testId"
    }
  }
}
