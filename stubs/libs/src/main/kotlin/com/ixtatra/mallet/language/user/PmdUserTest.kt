// Stand-in of the maker's mallet library: page-level user tests of a chisel specification and their results.
package com.ixtatra.mallet.language.user

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PmdUserTest(val description: String, val tagIds: List<String> = emptyList())

class PmdUserTestResult(val pmdUserTest: PmdUserTest, private val passed: Boolean, val failureMessage: String?) {
    fun success(): Boolean = passed
}
