// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse: a Database Tools private endpoint read.
package com.oracle.bmc.databasetools.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this stub keeps no opcRequestId.
 */
public final class GetDatabaseToolsPrivateEndpointResponse extends BmcResponse {
    private final com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint;

    public GetDatabaseToolsPrivateEndpointResponse(int httpStatusCode, com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint) {
        super(httpStatusCode);
        this.databaseToolsPrivateEndpoint = databaseToolsPrivateEndpoint;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint getDatabaseToolsPrivateEndpoint() {
        return databaseToolsPrivateEndpoint;
    }

}
