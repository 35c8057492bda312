// Stand-in of the maker's mallet library: the chisel PMD test specification and its run results.
package com.ixtatra.mallet.language

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.JsonNode
import com.ixtatra.mallet.language.user.PmdUserTest
import com.ixtatra.mallet.language.user.PmdUserTestResult

@JsonIgnoreProperties(ignoreUnknown = true)
data class PmdSpecification(
    val appId: String,
    val pmdId: String,
    val tests: List<PmdExpressionTest> = emptyList(),
    val userTests: List<PmdUserTest> = emptyList()
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class PmdExpressionTest(val tagId: String, val property: String, val description: String, val expected: JsonNode? = null)

sealed interface PmdSpecificationResult

class PmdSpecificationRunResult(
    val appId: String,
    val pmdId: String,
    val expressionTestResults: List<PmdExpressionTestResult>,
    val userTestResults: List<PmdUserTestResult>
) : PmdSpecificationResult

class PmdSpecificationFailure(val errorMessage: String) : PmdSpecificationResult

class PmdExpressionTestResult(val test: PmdExpressionTest, val success: Boolean, val message: String?)
