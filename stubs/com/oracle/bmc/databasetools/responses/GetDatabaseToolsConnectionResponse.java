// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse: a Database Tools connection read.
package com.oracle.bmc.databasetools.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetDatabaseToolsConnectionResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection;

    public GetDatabaseToolsConnectionResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.databaseToolsConnection = databaseToolsConnection;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsConnection getDatabaseToolsConnection() {
        return databaseToolsConnection;
    }

}
