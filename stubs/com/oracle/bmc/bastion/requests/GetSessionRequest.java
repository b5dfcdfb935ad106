// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.GetSessionRequest: reads a bastion session.
package com.oracle.bmc.bastion.requests;

/**
 * Only the session id; the SDK's request also carries opcRequestId.
 */
public final class GetSessionRequest {
    private String sessionId;

    public static Builder builder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public static final class Builder {
        private final GetSessionRequest request = new GetSessionRequest();

        public Builder sessionId(String sessionId) {
            request.sessionId = sessionId;
            return this;
        }

        public GetSessionRequest build() {
            GetSessionRequest built = new GetSessionRequest();
            built.sessionId = request.sessionId;
            return built;
        }
    }
}
