// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsRelatedResource:
// the resource (such as an autonomous database) a connection is for.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DatabaseToolsRelatedResource {
    @JsonProperty("entityType")
    private RelatedResourceEntityType entityType;
    @JsonProperty("identifier")
    private String identifier;

    public RelatedResourceEntityType getEntityType() {
        return entityType;
    }

    public String getIdentifier() {
        return identifier;
    }
}
