// Stands in for the OCI Java SDK's com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest: reads the details of an autonomous database.
package com.oracle.bmc.database.requests;

public final class GetAutonomousDatabaseRequest {
    private String autonomousDatabaseId;
    private String opcRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public static final class Builder {
        private final GetAutonomousDatabaseRequest request = new GetAutonomousDatabaseRequest();

        public Builder autonomousDatabaseId(String autonomousDatabaseId) {
            request.autonomousDatabaseId = autonomousDatabaseId;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            request.opcRequestId = opcRequestId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(GetAutonomousDatabaseRequest other) {
            request.autonomousDatabaseId = other.autonomousDatabaseId;
            request.opcRequestId = other.opcRequestId;
            return this;
        }

        public GetAutonomousDatabaseRequest build() {
            GetAutonomousDatabaseRequest built = new GetAutonomousDatabaseRequest();
            built.autonomousDatabaseId = request.autonomousDatabaseId;
            built.opcRequestId = request.opcRequestId;
            return built;
        }
    }
}
