// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.ListSessionsRequest: lists the sessions of a bastion.
package com.oracle.bmc.bastion.requests;

public final class ListSessionsRequest {
    private String bastionId;
    private String displayName;
    private com.oracle.bmc.bastion.model.SessionLifecycleState sessionLifecycleState;
    private String sessionId;
    private Integer limit;
    private String page;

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

    public String getSessionId() {
        return sessionId;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getPage() {
        return page;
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

        public Builder sessionId(String sessionId) {
            request.sessionId = sessionId;
            return this;
        }

        public Builder limit(Integer limit) {
            request.limit = limit;
            return this;
        }

        public Builder page(String page) {
            request.page = page;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(ListSessionsRequest other) {
            request.bastionId = other.bastionId;
            request.displayName = other.displayName;
            request.sessionLifecycleState = other.sessionLifecycleState;
            request.sessionId = other.sessionId;
            request.limit = other.limit;
            request.page = other.page;
            return this;
        }

        public ListSessionsRequest build() {
            ListSessionsRequest built = new ListSessionsRequest();
            built.bastionId = request.bastionId;
            built.displayName = request.displayName;
            built.sessionLifecycleState = request.sessionLifecycleState;
            built.sessionId = request.sessionId;
            built.limit = request.limit;
            built.page = request.page;
            return built;
        }
    }
}
