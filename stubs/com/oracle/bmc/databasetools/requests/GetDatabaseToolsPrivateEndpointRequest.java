// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest: reads a Database Tools private endpoint.
package com.oracle.bmc.databasetools.requests;

public final class GetDatabaseToolsPrivateEndpointRequest {
    private String databaseToolsPrivateEndpointId;

    public static Builder builder() {
        return new Builder();
    }

    public String getDatabaseToolsPrivateEndpointId() {
        return databaseToolsPrivateEndpointId;
    }

    public static final class Builder {
        private final GetDatabaseToolsPrivateEndpointRequest request = new GetDatabaseToolsPrivateEndpointRequest();

        public Builder databaseToolsPrivateEndpointId(String databaseToolsPrivateEndpointId) {
            request.databaseToolsPrivateEndpointId = databaseToolsPrivateEndpointId;
            return this;
        }

        public GetDatabaseToolsPrivateEndpointRequest build() {
            GetDatabaseToolsPrivateEndpointRequest built = new GetDatabaseToolsPrivateEndpointRequest();
            built.databaseToolsPrivateEndpointId = request.databaseToolsPrivateEndpointId;
            return built;
        }
    }
}
