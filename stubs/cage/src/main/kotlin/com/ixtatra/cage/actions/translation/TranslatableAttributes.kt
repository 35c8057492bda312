// Stand-in of the maker's cage library: com.ixtatra.cage.actions.translation.TranslatableAttributes.
package com.ixtatra.cage.actions.translation

object TranslatableAttributes {
    private val TRANSLATABLE = setOf(
        "label", "title", "text", "value", "placeholder", "tooltip", "description", "helpText",
        "emptyText", "header", "footer", "message", "buttonLabel", "subtitle"
    )

    /** True for PMD attributes shown to users; [attributeName] may still carry its JSON quotes. */
    fun isTranslateAttribute(attributeName: String): Boolean = attributeName.trim().removeSurrounding("\"") in TRANSLATABLE
}
