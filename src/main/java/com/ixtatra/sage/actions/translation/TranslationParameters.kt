/*
 * Holds a label together with a language string, compared by value.
 */
package com.ixtatra.sage.actions.translation

data class TranslationParameters(val label: String, val language: String)
