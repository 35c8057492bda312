package com.ixtatra.sage.app

import com.ixtatra.wcptools.auth.io.TenantConfig

/**
 * Keeps the last deployed app id and the last selected tenant in memory.
 */
object DeployStateTracker {
    /**
     * Both values live only in memory and reset when the process restarts.
     */
    var lastDeployedApp: String = ""
    var lastSelectedTenant: TenantConfig? = null
}
