// Stands in for the OCI Java SDK's com.oracle.bmc.database.model.AutonomousDatabase: the details of
// an autonomous database read from the service's JSON.
package com.oracle.bmc.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AutonomousDatabase {
    @JsonProperty("id")
    private String id;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("dbName")
    private String dbName;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("privateEndpoint")
    private String privateEndpoint;
    @JsonProperty("privateEndpointIp")
    private String privateEndpointIp;
    @JsonProperty("subnetId")
    private String subnetId;

    public String getId() {
        return id;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrivateEndpoint() {
        return privateEndpoint;
    }

    public String getPrivateEndpointIp() {
        return privateEndpointIp;
    }

    public String getSubnetId() {
        return subnetId;
    }
}
