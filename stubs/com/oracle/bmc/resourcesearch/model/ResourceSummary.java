// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.model.ResourceSummary: a resource
// found by a search.
package com.oracle.bmc.resourcesearch.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields other than these five are dropped on reading; the SDK's class also keeps the creation
 * time, lifecycle state and tags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ResourceSummary {
    @JsonProperty("resourceType")
    private String resourceType;
    @JsonProperty("identifier")
    private String identifier;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("additionalDetails")
    private Map<String, Object> additionalDetails;

    public String getResourceType() {
        return resourceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, Object> getAdditionalDetails() {
        return additionalDetails;
    }
}
