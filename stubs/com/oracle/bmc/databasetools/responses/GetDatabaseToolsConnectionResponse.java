// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse: a Database Tools connection read.
package com.oracle.bmc.databasetools.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this stub keeps no opcRequestId.
 */
public final class GetDatabaseToolsConnectionResponse extends BmcResponse {
    private final com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection;

    public GetDatabaseToolsConnectionResponse(int httpStatusCode, com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection) {
        super(httpStatusCode);
        this.databaseToolsConnection = databaseToolsConnection;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsConnection getDatabaseToolsConnection() {
        return databaseToolsConnection;
    }

}
