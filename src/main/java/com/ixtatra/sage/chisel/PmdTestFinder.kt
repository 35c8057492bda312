/*
 * Links objects in PMD page files to tag objects in JSON unit test files, so the IDE can jump
 * between a page element and its tests. findClassesForTest goes from test to source: it reads
 * pmdId and appId from the test file's top-level object and tagId from the enclosing tag object,
 * then finds the page and the object with that tag. findTestsForClass goes back: it takes the
 * object's id, the page name and the app folder name, then searches the app's test files. Both
 * directions first climb to the nearest enclosing object, and any missing step yields an empty
 * list.
 */
package com.ixtatra.sage.chisel

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testIntegration.TestFinder
import com.ixtatra.cage.pmd.PmdPsiTranslator
import com.ixtatra.cage.pmd.PmdPsiTraverser
import com.ixtatra.cage.psi.PmdFile
import com.ixtatra.cage.psi.PmdObject
import com.ixtatra.sage.project.SageVirtualFileLocator

/**
 * Provides functionality for locator between PMD source files and Test files
 */
class PmdTestFinder : TestFinder {

    /**
     * One locator is shared by both directions of navigation.
     */
    private val sageVirtualFileLocator = SageVirtualFileLocator()

    override fun findClassesForTest(element: PsiElement): Collection<PsiElement> {
        // For a test find the source element(s)
        val unitTestObject = asUnitTestObject(element) ?: return mutableListOf()
        // A non-null tag object means the element sits in JSON, so its file is taken as a
        // JsonFile.
        val jsonFile = element.containingFile as JsonFile
        // The file-level object, not the tag object, names the page under test.
        val description = (jsonFile.topLevelValue as JsonObject?) ?: return mutableListOf()

        // Both pmdId and appId must be present as strings, or nothing is found.
        val pmdIdProperty = description.findProperty("pmdId")?.value
        val pmdId = (pmdIdProperty as JsonStringLiteral?)?.value ?: return mutableListOf()
        val appIdProperty = description.findProperty("appId")?.value
        val appId = (appIdProperty as JsonStringLiteral?)?.value ?: return mutableListOf()

        // The tag object is known to have a tagId key; its value must still be a string.
        val tagIdProperty = unitTestObject.findProperty("tagId")?.value
        val tagId = (tagIdProperty as JsonStringLiteral?)?.value ?: return mutableListOf()
        // For example, appId "shop" and pmdId "cart" locate the page file for that app and page.
        val virtualFile = sageVirtualFileLocator.findPageFile(element.project, appId, pmdId) ?: return mutableListOf()
        val pmdPsiFile = PsiManager.getInstance(element.project).findFile(virtualFile) ?: return mutableListOf()

        val tagObject = PmdPsiTraverser.findObjectByTagId(pmdPsiFile as PmdFile, tagId) ?: return mutableListOf()
        return mutableListOf(tagObject)
    }

    override fun findSourceElement(from: PsiElement): PsiElement? {
        return when {
            from.containingFile is PmdFile -> asPmdObject(from)
            from.containingFile is JsonFile -> asUnitTestObject(from)
            else -> null
        }
    }

    /**
     * The name check has no dot, so both "cart.test.json" and "mytest.json" pass.
     */
    override fun isTest(element: PsiElement) =
        asUnitTestObject(element) != null && element.containingFile is JsonFile && element.containingFile.name.endsWith("test.json")

    override fun findTestsForClass(element: PsiElement): Collection<PsiElement> {
        // For a source element find the test
        val pmdObject = asPmdObject(element) ?: return mutableListOf()
        val tagId = PmdPsiTranslator.getObjectId(pmdObject) ?: return mutableListOf()
        // "cart.pmd" gives "cart"; a name without ".pmd" is kept whole.
        val pageId = element.containingFile.name.substringBeforeLast(".pmd")
        // The appId is the name of the app folder above the page's presentation folder, so a file
        // without one yields nothing.
        val appId = element.containingFile.parent?.parent?.name ?: return mutableListOf()
        // Each test file may hold several tests for the tag, so the lists are merged into one.
        return sageVirtualFileLocator.findPsiTestFiles(element.project, appId, pageId)
            .map { TestPsiTraverser.findTestsForTagId(it, tagId) }.flatten().toMutableList()
    }

    private fun asUnitTestObject(element: PsiElement): JsonObject? {
        // If the element is a tag in a Cage unit test
        if (element is JsonObject && (element.findProperty("tagId") != null)) {
            return element
        }
        // Only the nearest enclosing object, the element itself included, is checked; an outer
        // object with a tagId is not reached.
        val possibleTest = PsiTreeUtil.findFirstParent(element) { it is JsonObject } as? JsonObject ?: return null
        return possibleTest.takeIf { it.findProperty("tagId") != null }
    }

    private fun asPmdObject(element: PsiElement): PmdObject? {
        // If the element is an element in a PMD file
        if (element is PmdObject) {
            return element
        }
        // Returns the element itself or its closest PmdObject ancestor, or null outside a PMD
        // tree.
        return PsiTreeUtil.findFirstParent(element) { it is PmdObject } as PmdObject?
    }

}
