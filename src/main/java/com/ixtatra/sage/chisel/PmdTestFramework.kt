/*
 * Tells the IDE test framework what counts as a PMD test: JSON files whose names end in
 * "test.json" are test classes, and JSON objects inside them are test methods. The framework has
 * no set-up or tear-down methods, no super class and no library path, and it always reports its
 * library as attached. Every file template request gets the same descriptor.
 */
package com.ixtatra.sage.chisel

import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement
import com.intellij.testIntegration.TestFramework
import icons.SageIcons
import javax.swing.Icon

class PmdTestFramework : TestFramework {

    /**
     * PMD tests have no set-up step, so there is nothing to find.
     */
    override fun findSetUpMethod(clazz: PsiElement): PsiElement? {
        return null
    }

    override fun isIgnoredMethod(element: PsiElement?): Boolean {
        return false
    }

    // This is how we determine if we are in a 'test'
    override fun isTestMethod(element: PsiElement?): Boolean {
        // Any object in such a file counts, the top-level description included, unlike
        // PmdTestFinder, which also needs a tagId.
        return (element is JsonObject) && element.containingFile is JsonFile && element.containingFile.name.endsWith("test.json")
    }

    override fun getIcon(): Icon = SageIcons.APP_ICON

    override fun getDefaultSuperClass(): String? {
        return null
    }

    override fun getSetUpMethodFileTemplateDescriptor(): FileTemplateDescriptor {
        return createFileTemplateDescriptor()
    }

    override fun isTestClass(clazz: PsiElement): Boolean {
        // For a JsonFile, containingFile is the file itself, so its own name is checked.
        return clazz is JsonFile && clazz.containingFile.name.endsWith("test.json")
    }

    override fun findTearDownMethod(clazz: PsiElement): PsiElement? {
        return null
    }

    override fun getLanguage(): Language {
        return JsonLanguage.INSTANCE
    }

    override fun findOrCreateSetUpMethod(clazz: PsiElement): PsiElement? {
        return null
    }

    override fun isLibraryAttached(module: Module): Boolean {
        // Always true, so the IDE never asks for a library to be added.
        return true
    }

    override fun getName(): String {
        return "PMD Test"
    }

    override fun isPotentialTestClass(clazz: PsiElement): Boolean {
        return clazz is JsonFile && clazz.containingFile.name.endsWith("test.json")
    }

    override fun getTestMethodFileTemplateDescriptor(): FileTemplateDescriptor {
        return createFileTemplateDescriptor()
    }

    override fun getLibraryPath(): String? {
        return null
    }

    override fun getTearDownMethodFileTemplateDescriptor(): FileTemplateDescriptor {
        return createFileTemplateDescriptor()
    }

    /**
     * The set-up, tear-down and test method template getters all return a descriptor with this one
     * name.
     */
    private fun createFileTemplateDescriptor(): FileTemplateDescriptor {
        // We should create a file template descriptor if we want to offer to create a test for something
        return FileTemplateDescriptor("chisel.chisel")
    }
}
