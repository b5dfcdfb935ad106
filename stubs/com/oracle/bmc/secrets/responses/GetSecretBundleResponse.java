// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.responses.GetSecretBundleResponse: a secret bundle read.
package com.oracle.bmc.secrets.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetSecretBundleResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final com.oracle.bmc.secrets.model.SecretBundle secretBundle;

    public GetSecretBundleResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, com.oracle.bmc.secrets.model.SecretBundle secretBundle) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.secretBundle = secretBundle;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.secrets.model.SecretBundle getSecretBundle() {
        return secretBundle;
    }

}
