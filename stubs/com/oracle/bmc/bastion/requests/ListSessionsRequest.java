// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.ListSessionsRequest: lists the sessions of a bastion.
package com.oracle.bmc.bastion.requests;

/**
 * Offers no limit, page, sort order or sessionId filter, unlike the SDK request.
 * BastionClient.listSessions can therefore send only these three filters, and it leaves out any
 * that are null.
 */
public final class ListSessionsRequest {
    private String bastionId;
    private String displayName;
    private com.oracle.bmc.bastion.model.SessionLifecycleState sessionLifecycleState;

    public static Builder builder() {
        return new Builder();
    }

    public String getBastionId() {
        return bastionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public com.oracle.bmc.bastion.model.SessionLifecycleState getSessionLifecycleState() {
        return sessionLifecycleState;
    }

    public static final class Builder {
        private final ListSessionsRequest request = new ListSessionsRequest();

        public Builder bastionId(String bastionId) {
            request.bastionId = bastionId;
            return this;
        }

        public Builder displayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public Builder sessionLifecycleState(com.oracle.bmc.bastion.model.SessionLifecycleState sessionLifecycleState) {
            request.sessionLifecycleState = sessionLifecycleState;
            return this;
        }

        public ListSessionsRequest build() {
            ListSessionsRequest built = new ListSessionsRequest();
            built.bastionId = request.bastionId;
            built.displayName = request.displayName;
            built.sessionLifecycleState = request.sessionLifecycleState;
            return built;
        }
    }
}
