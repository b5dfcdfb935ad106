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

    public String getId() {
        return id;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }
}
