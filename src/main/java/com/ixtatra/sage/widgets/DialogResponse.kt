package com.ixtatra.sage.widgets

/**
 * Data class for storing response from a choose dialog with custom button values and custom text input
 */
data class DialogResponse(val selectedIndex: Int, val inputString: String?)
