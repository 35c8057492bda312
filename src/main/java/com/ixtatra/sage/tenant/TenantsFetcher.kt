package com.ixtatra.sage.tenant

import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.wcptools.auth.io.TenantConfig

/**
 * Reads the tenants registered to the session's company from the WCP service.
 */
class TenantsFetcher {
    /**
     * Each tenant maps to its home page URL, in the service's order.
     */
    fun getTenants(): Map<TenantConfig, String> =
        WcpCoreServiceProvider.getApplicationService().getTenants()
            .associateWith { "${it.tenantBaseUrl}/${it.tenantAlias}/d/home.htmld" }
}
