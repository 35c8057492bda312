// Stand-in of the maker's cage library: com.ixtatra.cage.validate.CageApplicationValidator.
package com.ixtatra.cage.validate

import com.intellij.openapi.project.Project

/** Validates an app; the plug-in binds its language-server validator to this key. */
interface CageApplicationValidator {
    fun runValidation(appId: String, project: Project): LanguageServerDiagnosticResults
}
