/*
 * Shows dimmed placeholder text in a text component while it is empty and unfocused. Gaining focus
 * clears the placeholder and restores the scheme's default colour, and losing focus with empty
 * text brings it back.
 */
package com.ixtatra.sage.widgets

import com.intellij.openapi.editor.colors.EditorColorsManager
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import javax.swing.text.JTextComponent

/**
 * Shows placeholder text in a text component until it gains focus, and restores it when the
 * component loses focus while empty.
 */
class PlaceholderTextField(val textComponent: JTextComponent, private val placeholderText: String) {

    /**
     * True while the component holds the placeholder rather than real text; starts true because
     * init writes the placeholder.
     */
    private var placeholderTextExists = true

    private val placeholderListener = object : FocusListener {
        override fun focusGained(e: FocusEvent?) {
            if (placeholderTextExists) {
                textComponent.text = ""
                textComponent.foreground = EditorColorsManager.getInstance().globalScheme.defaultForeground
                placeholderTextExists = false
            }
        }

        override fun focusLost(e: FocusEvent?) {
            if (textComponent.text.isEmpty()) {
                setPlaceholderText()
                placeholderTextExists = true
            }
        }
    }

    init {
        setPlaceholderText()
        textComponent.addFocusListener(placeholderListener)
    }

    private fun setPlaceholderText() {
        textComponent.foreground = textComponent.disabledTextColor
        textComponent.text = placeholderText
    }

    fun setText(text: String) {
        // Clearing the flag first stops a later focusGained from erasing the text set here.
        placeholderTextExists = false
        textComponent.foreground = EditorColorsManager.getInstance().globalScheme.defaultForeground
        textComponent.text = text
    }

    /**
     * Reads as an empty string while the placeholder shows, so callers never mistake it for input.
     */
    val text: String get() = if (placeholderTextExists) {
        ""
    } else {
        textComponent.text
    }
}
