// Stands in for the OCI Java SDK's com.oracle.bmc.responses.BmcResponse: the common part of the
// answers of the OCI services, the HTTP status code.
package com.oracle.bmc.responses;

public abstract class BmcResponse {
    private final int httpStatusCode;

    protected BmcResponse(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int get__httpStatusCode__() {
        return httpStatusCode;
    }
}
