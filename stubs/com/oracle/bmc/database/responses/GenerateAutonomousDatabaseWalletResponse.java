// Stands in for the OCI Java SDK's com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse: the wallet zip file, as a stream for the caller to close.
package com.oracle.bmc.database.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this stub keeps no opcRequestId.
 */
public final class GenerateAutonomousDatabaseWalletResponse extends BmcResponse {
    private final java.io.InputStream inputStream;

    public GenerateAutonomousDatabaseWalletResponse(int httpStatusCode, java.io.InputStream inputStream) {
        super(httpStatusCode);
        this.inputStream = inputStream;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

}
