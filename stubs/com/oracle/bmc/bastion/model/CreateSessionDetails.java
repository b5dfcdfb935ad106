// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.CreateSessionDetails: the session to
// create on a bastion, sent as JSON.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Accepts only a port forwarding target, where the SDK class takes any
 * CreateSessionTargetResourceDetails, managed SSH included. It also has no getters, so a built
 * object can only be serialized, through its annotated fields.
 */
public final class CreateSessionDetails {
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("bastionId")
    private String bastionId;
    @JsonProperty("targetResourceDetails")
    private CreatePortForwardingSessionTargetResourceDetails targetResourceDetails;
    @JsonProperty("keyDetails")
    private PublicKeyDetails keyDetails;
    @JsonProperty("sessionTtlInSeconds")
    private Integer sessionTtlInSeconds;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final CreateSessionDetails details = new CreateSessionDetails();

        public Builder displayName(String displayName) {
            details.displayName = displayName;
            return this;
        }

        public Builder bastionId(String bastionId) {
            details.bastionId = bastionId;
            return this;
        }

        public Builder targetResourceDetails(CreatePortForwardingSessionTargetResourceDetails targetResourceDetails) {
            details.targetResourceDetails = targetResourceDetails;
            return this;
        }

        public Builder keyDetails(PublicKeyDetails keyDetails) {
            details.keyDetails = keyDetails;
            return this;
        }

        public Builder sessionTtlInSeconds(Integer sessionTtlInSeconds) {
            details.sessionTtlInSeconds = sessionTtlInSeconds;
            return this;
        }

        public CreateSessionDetails build() {
            CreateSessionDetails built = new CreateSessionDetails();
            built.displayName = details.displayName;
            built.bastionId = details.bastionId;
            built.targetResourceDetails = details.targetResourceDetails;
            built.keyDetails = details.keyDetails;
            built.sessionTtlInSeconds = details.sessionTtlInSeconds;
            return built;
        }
    }
}
