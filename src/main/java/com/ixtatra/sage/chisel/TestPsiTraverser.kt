package com.ixtatra.sage.chisel

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiRecursiveElementVisitor

object TestPsiTraverser {

    /**
     * Searches the [PsiFile] for any [JsonObject] which has a property "tagId" with value [tagId]
     */
    fun findTestsForTagId(psiFile : PsiFile, tagId: String) : List<JsonObject> {
        // Files that are not JSON yield an empty list rather than an error.
        if (psiFile !is JsonFile) {
            return listOf()
        }

        val objectList = mutableListOf<JsonObject>()

        psiFile.accept(
                object : PsiRecursiveElementVisitor () {
                    override fun visitElement(element: PsiElement) {
                        // Children are visited first, so a matching nested object is added before
                        // the object that encloses it.
                        super.visitElement(element)

                        if (element is JsonObject && jsonObjectHasId(element, tagId)) {
                            objectList.add(element)
                        }
                    }
                }
        )

        return objectList
    }

    internal fun jsonObjectHasId(jsonObject: JsonObject, tagId: String): Boolean {
        val tagIdProperty = jsonObject.findProperty("tagId")
        // A missing tagId property, or one whose value is not a string, gives null, which never
        // equals tagId.
        val tagIdLiteral = tagIdProperty?.value as? JsonStringLiteral

        return tagIdLiteral?.value == tagId
    }
}
