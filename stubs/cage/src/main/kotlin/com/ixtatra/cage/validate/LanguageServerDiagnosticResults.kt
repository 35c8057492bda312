// Stand-in of the maker's cage library: com.ixtatra.cage.validate.LanguageServerDiagnosticResults.
package com.ixtatra.cage.validate

import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity

data class LanguageServerDiagnosticResults(val diagnostics: Map<String, List<Diagnostic>>?) {
    private fun has(severity: DiagnosticSeverity) = diagnostics?.values?.any { list -> list.any { it.severity == severity } } == true

    fun hasErrors(): Boolean = has(DiagnosticSeverity.Error)

    fun hasWarnings(): Boolean = has(DiagnosticSeverity.Warning)
}
