// Stand-in of the maker's mallet library: the chisel PMD test runner (checks a test file against its PMD page).
package com.ixtatra.mallet.language

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.ixtatra.mallet.language.user.PmdUserTestResult
import java.io.File
import java.io.IOException

class PmdTestRunner {
    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun run(testFile: File): PmdSpecificationResult {
        val spec = try {
            mapper.readValue(testFile, PmdSpecification::class.java)
        } catch (e: IOException) {
            return PmdSpecificationFailure("Cannot read test file ${testFile.name}: ${e.message}")
        }
        val pageFile = findPage(testFile, spec)
            ?: return PmdSpecificationFailure("PMD page ${spec.pmdId}.pmd of app ${spec.appId} not found")
        val page = try {
            mapper.readTree(pageFile)
        } catch (e: IOException) {
            return PmdSpecificationFailure("PMD page ${pageFile.name} is not valid JSON: ${e.message}")
        }
        val tags = LinkedHashMap<String, JsonNode>().also { collectTags(page, it) }
        val expressionResults = spec.tests.map { test ->
            val tag = tags[test.tagId]
            val actual = tag?.get(test.property)
            when {
                tag == null -> PmdExpressionTestResult(test, false, "Tag '${test.tagId}' not found in ${pageFile.name}")
                matches(actual, test.expected) -> PmdExpressionTestResult(test, true, null)
                else -> PmdExpressionTestResult(test, false,
                    "Expected ${test.property} of '${test.tagId}' to be ${test.expected ?: "absent"} but was ${actual ?: "absent"}")
            }
        }
        val userResults = spec.userTests.map { test ->
            val missing = test.tagIds.filterNot(tags::containsKey)
            PmdUserTestResult(test, missing.isEmpty(), if (missing.isEmpty()) null else "Tags not found in ${pageFile.name}: ${missing.joinToString()}")
        }
        return PmdSpecificationRunResult(spec.appId, spec.pmdId, expressionResults, userResults)
    }

    private fun findPage(testFile: File, spec: PmdSpecification): File? {
        val name = "${spec.pmdId}.pmd"
        return generateSequence(testFile.absoluteFile.parentFile) { it.parentFile }
            .flatMap { sequenceOf(File(it, "presentation/$name"), File(it, "${spec.appId}/presentation/$name")) }
            .firstOrNull { it.isFile }
    }

    private fun collectTags(node: JsonNode, into: MutableMap<String, JsonNode>) {
        if (node.isObject) node.get("id")?.takeIf { it.isTextual }?.let { into.putIfAbsent(it.asText(), node) }
        node.forEach { collectTags(it, into) }
    }

    private fun matches(actual: JsonNode?, expected: JsonNode?): Boolean = when {
        actual == null || actual.isMissingNode -> expected == null || expected.isNull
        expected == null -> false
        actual == expected -> true
        else -> actual.isValueNode && expected.isValueNode && actual.asText() == expected.asText()
    }
}
