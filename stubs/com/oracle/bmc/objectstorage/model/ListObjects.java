// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.model.ListObjects: a page of a
// bucket's objects, and where the next page starts.
package com.oracle.bmc.objectstorage.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This stub has no prefixes list, which the OCI SDK page also carries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ListObjects {
    @JsonProperty("objects")
    private List<ObjectSummary> objects = new ArrayList<>();
    @JsonProperty("nextStartWith")
    private String nextStartWith;

    public List<ObjectSummary> getObjects() {
        return objects;
    }

    public String getNextStartWith() {
        return nextStartWith;
    }
}
