// Stand-in of the maker's cage library: every host, route and client id of the WCP service (routes derive from the configured host).
package com.ixtatra.cage.auth;

import com.ixtatra.wcptools.core.io.AppHubVersionState;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public interface BaseUrlBuilder {
    String getDevSiteAuthClientId();

    String getTenantAuthClientId();

    String getRedirectUri(int builtInServerPort);

    String getWcpSubDomain();

    default String getWcpApiHostname() { return CagePropertiesLoader.INSTANCE.getWcpHost(); }

    default String getWcpApiAuthBaseUrl() { return getWcpApiHostname() + "/auth"; }

    default String getAuthenticationRoute() { return getWcpApiAuthBaseUrl() + "/authorize"; }

    default String getTokenRoute() { return getWcpApiAuthBaseUrl() + "/token"; }

    default String getRegionalTokenRoute(String fqdn) { return "http://" + fqdn + "/auth/token"; }

    default String getWcpAuthRegionsUrl() { return getWcpApiAuthBaseUrl() + "/regions"; }

    default String getLogoutRoute() { return getWcpApiAuthBaseUrl() + "/logout"; }

    default String getWcpApiBaseUrl() { return getWcpApiHostname() + "/api/v1"; }

    default String getWcpApiBaseUrlForService(String service) { return getWcpApiBaseUrl() + "/" + service; }

    default String getWcpApiDropshipBaseUrl() { return getWcpApiBaseUrlForService("dropship"); }

    default String getUpdatePluginsUrl() { return getWcpApiHostname() + "/plugins/updates.xml"; }

    default String getDeveloperSiteResourceUrl(String path) { return getWcpApiHostname() + "/resources/" + path.replaceFirst("^/+", ""); }

    default String getDocumentationUrl() { return getWcpApiHostname() + "/docs"; }

    default String getIntelliJVersionSupportPolicyUrl() { return getDocumentationUrl() + "/support-policy"; }

    default String getAppConsoleUrl(String referenceId) { return getWcpApiHostname() + "/console/apps/" + referenceId; }

    default String getOrchestrationBuilderUrl(String appId, AppHubVersionState promotionLevel, String orchestrationId) {
        return getWcpApiHostname() + "/console/orchestrations/" + appId + "?level=" + promotionLevel.name()
            + "&orchestration=" + URLEncoder.encode(orchestrationId, StandardCharsets.UTF_8);
    }
}
