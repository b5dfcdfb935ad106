// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.GetWorkRequestRequest: reads a work request.
package com.oracle.bmc.bastion.requests;

/**
 * Only the work request id; the SDK's request also carries opcRequestId.
 */
public final class GetWorkRequestRequest {
    private String workRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getWorkRequestId() {
        return workRequestId;
    }

    public static final class Builder {
        private final GetWorkRequestRequest request = new GetWorkRequestRequest();

        public Builder workRequestId(String workRequestId) {
            request.workRequestId = workRequestId;
            return this;
        }

        public GetWorkRequestRequest build() {
            GetWorkRequestRequest built = new GetWorkRequestRequest();
            built.workRequestId = request.workRequestId;
            return built;
        }
    }
}
