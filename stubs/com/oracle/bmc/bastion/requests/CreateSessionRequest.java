// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.CreateSessionRequest: creates a bastion session.
package com.oracle.bmc.bastion.requests;

/**
 * Carries only the details; the SDK request can also set an opc-retry-token and opc-request-id.
 */
public final class CreateSessionRequest {
    private com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails;

    public static Builder builder() {
        return new Builder();
    }

    public com.oracle.bmc.bastion.model.CreateSessionDetails getCreateSessionDetails() {
        return createSessionDetails;
    }

    public static final class Builder {
        private final CreateSessionRequest request = new CreateSessionRequest();

        public Builder createSessionDetails(com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails) {
            request.createSessionDetails = createSessionDetails;
            return this;
        }

        public CreateSessionRequest build() {
            CreateSessionRequest built = new CreateSessionRequest();
            built.createSessionDetails = request.createSessionDetails;
            return built;
        }
    }
}
