/*
 * Names the three ways a new app can start, each paired with the label that the selection buttons
 * use as their action command.
 */
package com.ixtatra.sage.project

enum class ProjectSource(
    val description: String
) {
    BLANK(
        description = "New Blank App"
    ),
    EXISTING_FILES(
        description = "From Local File"
    ),
    APP_HUB(
        description = "Import from App Hub"
    );

    companion object {
        /**
         * Returns null when no label matches exactly.
         */
        fun getProjectSource(description: String): ProjectSource? {
            return ProjectSource.values().find { it.description == description }
        }
    }
}
