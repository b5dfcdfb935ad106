// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.BastionSummary: a bastion as listed.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class BastionSummary {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("targetVcnId")
    private String targetVcnId;
    @JsonProperty("targetSubnetId")
    private String targetSubnetId;
    @JsonProperty("lifecycleState")
    private String lifecycleState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getTargetVcnId() {
        return targetVcnId;
    }

    public String getTargetSubnetId() {
        return targetSubnetId;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

}
