// Stands in for the OCI Java SDK's com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest: reads the details of an autonomous database.
package com.oracle.bmc.database.requests;

/**
 * Only the database id; the SDK's request also carries opcRequestId.
 */
public final class GetAutonomousDatabaseRequest {
    private String autonomousDatabaseId;

    public static Builder builder() {
        return new Builder();
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public static final class Builder {
        private final GetAutonomousDatabaseRequest request = new GetAutonomousDatabaseRequest();

        public Builder autonomousDatabaseId(String autonomousDatabaseId) {
            request.autonomousDatabaseId = autonomousDatabaseId;
            return this;
        }

        public GetAutonomousDatabaseRequest build() {
            GetAutonomousDatabaseRequest built = new GetAutonomousDatabaseRequest();
            built.autonomousDatabaseId = request.autonomousDatabaseId;
            return built;
        }
    }
}
