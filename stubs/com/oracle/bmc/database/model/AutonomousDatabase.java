// Stands in for the OCI Java SDK's com.oracle.bmc.database.model.AutonomousDatabase: the details of
// an autonomous database read from the service's JSON.
package com.oracle.bmc.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Only privateEndpointIp is mapped here, while the SDK's class maps the many other fields of the
 * answer as well.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AutonomousDatabase {
    @JsonProperty("privateEndpointIp")
    private String privateEndpointIp;

    public String getPrivateEndpointIp() {
        return privateEndpointIp;
    }
}
