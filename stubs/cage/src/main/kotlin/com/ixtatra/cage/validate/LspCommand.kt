// Stand-in of the maker's cage library: com.ixtatra.cage.validate.LspCommand.
package com.ixtatra.cage.validate

enum class LspCommand(val title: String, val command: String) {
    VALIDATE("Validate", "validate")
}
