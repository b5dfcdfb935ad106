// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.GetWorkRequestResponse: a work request read, and how long to wait before asking again.
package com.oracle.bmc.bastion.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Keeps no opc-request-id, which the SDK response also carries.
 */
public final class GetWorkRequestResponse extends BmcResponse {
    private final Float retryAfter;
    private final com.oracle.bmc.bastion.model.WorkRequest workRequest;

    public GetWorkRequestResponse(int httpStatusCode, Float retryAfter, com.oracle.bmc.bastion.model.WorkRequest workRequest) {
        super(httpStatusCode);
        this.retryAfter = retryAfter;
        this.workRequest = workRequest;
    }

    public Float getRetryAfter() {
        return retryAfter;
    }

    public com.oracle.bmc.bastion.model.WorkRequest getWorkRequest() {
        return workRequest;
    }

}
