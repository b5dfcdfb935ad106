// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint: a
// private endpoint in a subnet through which connections reach their database.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DatabaseToolsPrivateEndpoint {
    @JsonProperty("subnetId")
    private String subnetId;
    @JsonProperty("privateEndpointIp")
    private String privateEndpointIp;
    @JsonProperty("lifecycleState")
    private LifecycleState lifecycleState;

    public String getSubnetId() {
        return subnetId;
    }

    public String getPrivateEndpointIp() {
        return privateEndpointIp;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }
}
