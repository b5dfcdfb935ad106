// Stands in for the OCI Java SDK's com.oracle.bmc.identity.model.Compartment: a compartment of a
// tenancy.
package com.oracle.bmc.identity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Compartment {
    @JsonProperty("id")
    private String id;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("lifecycleState")
    private String lifecycleState;

    public String getId() {
        return id;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }
}
