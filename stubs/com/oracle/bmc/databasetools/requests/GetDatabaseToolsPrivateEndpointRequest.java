// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest: reads a Database Tools private endpoint.
package com.oracle.bmc.databasetools.requests;

public final class GetDatabaseToolsPrivateEndpointRequest {
    private String databaseToolsPrivateEndpointId;
    private String opcRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getDatabaseToolsPrivateEndpointId() {
        return databaseToolsPrivateEndpointId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public static final class Builder {
        private final GetDatabaseToolsPrivateEndpointRequest request = new GetDatabaseToolsPrivateEndpointRequest();

        public Builder databaseToolsPrivateEndpointId(String databaseToolsPrivateEndpointId) {
            request.databaseToolsPrivateEndpointId = databaseToolsPrivateEndpointId;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            request.opcRequestId = opcRequestId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(GetDatabaseToolsPrivateEndpointRequest other) {
            request.databaseToolsPrivateEndpointId = other.databaseToolsPrivateEndpointId;
            request.opcRequestId = other.opcRequestId;
            return this;
        }

        public GetDatabaseToolsPrivateEndpointRequest build() {
            GetDatabaseToolsPrivateEndpointRequest built = new GetDatabaseToolsPrivateEndpointRequest();
            built.databaseToolsPrivateEndpointId = request.databaseToolsPrivateEndpointId;
            built.opcRequestId = request.opcRequestId;
            return built;
        }
    }
}
