// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse: a Database Tools private endpoint read.
package com.oracle.bmc.databasetools.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetDatabaseToolsPrivateEndpointResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint;

    public GetDatabaseToolsPrivateEndpointResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.databaseToolsPrivateEndpoint = databaseToolsPrivateEndpoint;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint getDatabaseToolsPrivateEndpoint() {
        return databaseToolsPrivateEndpoint;
    }

}
