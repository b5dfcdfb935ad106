// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.responses.GetSecretBundleResponse: a secret bundle read.
package com.oracle.bmc.secrets.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class GetSecretBundleResponse extends BmcResponse {
    private final com.oracle.bmc.secrets.model.SecretBundle secretBundle;

    public GetSecretBundleResponse(int httpStatusCode, com.oracle.bmc.secrets.model.SecretBundle secretBundle) {
        super(httpStatusCode);
        this.secretBundle = secretBundle;
    }

    public com.oracle.bmc.secrets.model.SecretBundle getSecretBundle() {
        return secretBundle;
    }

}
