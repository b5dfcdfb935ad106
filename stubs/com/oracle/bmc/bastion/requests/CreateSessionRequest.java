// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.CreateSessionRequest: creates a bastion session.
package com.oracle.bmc.bastion.requests;

public final class CreateSessionRequest {
    private com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails;
    private String opcRetryToken;

    public static Builder builder() {
        return new Builder();
    }

    public com.oracle.bmc.bastion.model.CreateSessionDetails getCreateSessionDetails() {
        return createSessionDetails;
    }

    public String getOpcRetryToken() {
        return opcRetryToken;
    }

    public static final class Builder {
        private final CreateSessionRequest request = new CreateSessionRequest();

        public Builder createSessionDetails(com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails) {
            request.createSessionDetails = createSessionDetails;
            return this;
        }

        public Builder opcRetryToken(String opcRetryToken) {
            request.opcRetryToken = opcRetryToken;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(CreateSessionRequest other) {
            request.createSessionDetails = other.createSessionDetails;
            request.opcRetryToken = other.opcRetryToken;
            return this;
        }

        public CreateSessionRequest build() {
            CreateSessionRequest built = new CreateSessionRequest();
            built.createSessionDetails = request.createSessionDetails;
            built.opcRetryToken = request.opcRetryToken;
            return built;
        }
    }
}
