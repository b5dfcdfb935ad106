// Stands in for the OCI Java SDK's com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse: the details of an autonomous database.
package com.oracle.bmc.database.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetAutonomousDatabaseResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase;

    public GetAutonomousDatabaseResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.autonomousDatabase = autonomousDatabase;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.database.model.AutonomousDatabase getAutonomousDatabase() {
        return autonomousDatabase;
    }

}
