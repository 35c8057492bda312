package com.ixtatra.sage.lsp

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.intellij.openapi.diagnostic.Logger
import com.ixtatra.cage.validate.LanguageServerDiagnosticResults
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity
import kotlin.math.roundToInt

class LanguageCommandResponseReader {
    private val logger: Logger = Logger.getInstance(LanguageCommandResponseReader::class.java)
    private val gson = Gson()
    /**
     * Expects Gson-parsed JSON: a list of maps with "uri" and "diagnostics". A failed cast or
     * parse is logged and rethrown, so no partial result is returned.
     */
    fun processDiagnosticSeverities(publishDiagnosticParams: Any): LanguageServerDiagnosticResults {
        val resultContainer = mutableMapOf<String, List<Diagnostic>>()
        try {
            for (diag in publishDiagnosticParams as ArrayList<*>) {
                val fileUri = (diag as LinkedTreeMap<*, *>)["uri"] as String
                val diagnosticList =
                    diag["diagnostics"] as ArrayList<LinkedTreeMap<String, Any>>
                val diagnostics = ArrayList<Diagnostic>()

                for (diagnosticItem in diagnosticList) {
                    val diagnostic: Diagnostic = gson.fromJson(gson.toJson(diagnosticItem), Diagnostic::class.java)
                    // Gson reads untyped JSON numbers as Double, so severity is rounded back to an
                    // LSP int; for example 2.0 becomes 2, Warning. A missing severity is taken as
                    // 1, Error.
                    val severity = diagnosticItem["severity"] as Double? ?: 1.0
                    diagnostic.severity = DiagnosticSeverity.forValue(severity.roundToInt())
                    diagnostics.add(diagnostic)
                }
                // A repeated uri replaces the earlier list.
                resultContainer[fileUri] = diagnostics
            }
        } catch (e: Exception) {
            logger.error(e)
            throw e
        }
        return LanguageServerDiagnosticResults(resultContainer.toMap())
    }
}
