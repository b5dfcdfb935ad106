// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.BastionSummary: a bastion as listed.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps only id and targetSubnetId; the other fields the SDK class exposes are dropped on reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class BastionSummary {
    @JsonProperty("id")
    private String id;
    @JsonProperty("targetSubnetId")
    private String targetSubnetId;

    public String getId() {
        return id;
    }

    public String getTargetSubnetId() {
        return targetSubnetId;
    }

}
