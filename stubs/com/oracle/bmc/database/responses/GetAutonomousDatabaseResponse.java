// Stands in for the OCI Java SDK's com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse: the details of an autonomous database.
package com.oracle.bmc.database.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this stub keeps no opcRequestId.
 */
public final class GetAutonomousDatabaseResponse extends BmcResponse {
    private final com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase;

    public GetAutonomousDatabaseResponse(int httpStatusCode, com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase) {
        super(httpStatusCode);
        this.autonomousDatabase = autonomousDatabase;
    }

    public com.oracle.bmc.database.model.AutonomousDatabase getAutonomousDatabase() {
        return autonomousDatabase;
    }

}
