// Stand-in of the maker's cage library: process-wide deploy state (progress dialog shown, app being deployed).
package com.ixtatra.cage.widget

object DeployDialogState {
    @Volatile
    private var visible = true

    @Volatile
    private var inProgress: String? = null

    val isVisible: Boolean
        get() = visible

    val isAppInProgress: Boolean
        get() = inProgress != null

    @Suppress("SpellCheckingInspection")
    val appInProgess: String?
        get() = inProgress

    fun getIsVisible(): Boolean = visible

    fun setIsVisible(isVisible: Boolean) {
        visible = isVisible
    }

    fun setAppInProgress(appId: String) {
        inProgress = appId
    }

    fun resetAppInProgress() {
        inProgress = null
    }
}
