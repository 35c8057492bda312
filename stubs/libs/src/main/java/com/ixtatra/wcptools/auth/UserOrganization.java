// Stand-in of the maker's wcptools SDK: one company the developer belongs to (Java getters serve both call forms).
package com.ixtatra.wcptools.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixtatra.wcptools.auth.io.AssociationType;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class UserOrganization {
    private final String uuid;
    private final String shortId;
    private final String name;
    private final AssociationType associationType;

    @JsonCreator
    public UserOrganization(@JsonProperty("uuid") String uuid, @JsonProperty("shortId") String shortId,
                            @JsonProperty("name") String name, @JsonProperty("associationType") AssociationType associationType) {
        this.uuid = uuid;
        this.shortId = shortId;
        this.name = name;
        this.associationType = associationType;
    }

    public String getUuid() { return uuid; }
    public String getShortId() { return shortId; }
    public String getName() { return name; }
    public AssociationType getAssociationType() { return associationType; }

    @Override public boolean equals(Object o) {
        return o instanceof UserOrganization u && Objects.equals(uuid, u.uuid) && Objects.equals(shortId, u.shortId)
            && Objects.equals(name, u.name) && associationType == u.associationType;
    }
    @Override public int hashCode() { return Objects.hash(uuid, shortId, name, associationType); }
    @Override public String toString() { return "UserOrganization(" + name + ", " + uuid + ", " + shortId + ")"; }
}
