// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.CreatePortForwardingSessionTargetResourceDetails:
// the private address and port a port forwarding session reaches, sent as JSON.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Takes only a private address and port; the SDK class can also name a target resource id. Here
 * sessionType is a fixed getter, where the SDK sets it through a type tag on the parent details
 * class.
 */
public final class CreatePortForwardingSessionTargetResourceDetails {
    @JsonProperty("targetResourcePrivateIpAddress")
    private String targetResourcePrivateIpAddress;
    @JsonProperty("targetResourcePort")
    private Integer targetResourcePort;

    public static Builder builder() {
        return new Builder();
    }

    @JsonProperty("sessionType")
    public String getSessionType() {
        return "PORT_FORWARDING";
    }

    public static final class Builder {
        private final CreatePortForwardingSessionTargetResourceDetails details = new CreatePortForwardingSessionTargetResourceDetails();

        public Builder targetResourcePrivateIpAddress(String address) {
            details.targetResourcePrivateIpAddress = address;
            return this;
        }

        public Builder targetResourcePort(Integer port) {
            details.targetResourcePort = port;
            return this;
        }

        public CreatePortForwardingSessionTargetResourceDetails build() {
            CreatePortForwardingSessionTargetResourceDetails built = new CreatePortForwardingSessionTargetResourceDetails();
            built.targetResourcePrivateIpAddress = details.targetResourcePrivateIpAddress;
            built.targetResourcePort = details.targetResourcePort;
            return built;
        }
    }
}
