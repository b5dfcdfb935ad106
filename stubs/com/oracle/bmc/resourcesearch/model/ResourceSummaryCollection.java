// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection:
// the resources a search found.
package com.oracle.bmc.resourcesearch.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class ResourceSummaryCollection {
    @JsonProperty("items")
    private List<ResourceSummary> items = new ArrayList<>();

    public List<ResourceSummary> getItems() {
        return items;
    }
}
