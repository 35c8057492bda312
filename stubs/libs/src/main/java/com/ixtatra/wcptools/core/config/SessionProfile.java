// Stand-in of the maker's wcptools SDK: the selected company and the user's permissions in it.
package com.ixtatra.wcptools.core.config;

import com.ixtatra.wcptools.auth.UserOrganization;
import java.util.List;

public final class SessionProfile {
    private final UserOrganization organization;
    private final List<String> organizationPermissions;

    public SessionProfile(UserOrganization organization, List<String> organizationPermissions) {
        this.organization = organization;
        this.organizationPermissions = List.copyOf(organizationPermissions);
    }

    public UserOrganization getOrganization() { return organization; }
    public List<String> getOrganizationPermissions() { return organizationPermissions; }
}
