// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest: reads a Database Tools connection.
package com.oracle.bmc.databasetools.requests;

public final class GetDatabaseToolsConnectionRequest {
    private String databaseToolsConnectionId;
    private String opcRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getDatabaseToolsConnectionId() {
        return databaseToolsConnectionId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public static final class Builder {
        private final GetDatabaseToolsConnectionRequest request = new GetDatabaseToolsConnectionRequest();

        public Builder databaseToolsConnectionId(String databaseToolsConnectionId) {
            request.databaseToolsConnectionId = databaseToolsConnectionId;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            request.opcRequestId = opcRequestId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(GetDatabaseToolsConnectionRequest other) {
            request.databaseToolsConnectionId = other.databaseToolsConnectionId;
            request.opcRequestId = other.opcRequestId;
            return this;
        }

        public GetDatabaseToolsConnectionRequest build() {
            GetDatabaseToolsConnectionRequest built = new GetDatabaseToolsConnectionRequest();
            built.databaseToolsConnectionId = request.databaseToolsConnectionId;
            built.opcRequestId = request.opcRequestId;
            return built;
        }
    }
}
