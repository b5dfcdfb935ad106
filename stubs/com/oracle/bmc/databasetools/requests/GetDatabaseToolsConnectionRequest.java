// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest: reads a Database Tools connection.
package com.oracle.bmc.databasetools.requests;

public final class GetDatabaseToolsConnectionRequest {
    private String databaseToolsConnectionId;

    public static Builder builder() {
        return new Builder();
    }

    public String getDatabaseToolsConnectionId() {
        return databaseToolsConnectionId;
    }

    public static final class Builder {
        private final GetDatabaseToolsConnectionRequest request = new GetDatabaseToolsConnectionRequest();

        public Builder databaseToolsConnectionId(String databaseToolsConnectionId) {
            request.databaseToolsConnectionId = databaseToolsConnectionId;
            return this;
        }

        public GetDatabaseToolsConnectionRequest build() {
            GetDatabaseToolsConnectionRequest built = new GetDatabaseToolsConnectionRequest();
            built.databaseToolsConnectionId = request.databaseToolsConnectionId;
            return built;
        }
    }
}
