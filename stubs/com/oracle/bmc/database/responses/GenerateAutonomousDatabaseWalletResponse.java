// Stands in for the OCI Java SDK's com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse: the wallet zip file, as a stream for the caller to close.
package com.oracle.bmc.database.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GenerateAutonomousDatabaseWalletResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final Long contentLength;
    private final java.io.InputStream inputStream;

    public GenerateAutonomousDatabaseWalletResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, Long contentLength, java.io.InputStream inputStream) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

}
