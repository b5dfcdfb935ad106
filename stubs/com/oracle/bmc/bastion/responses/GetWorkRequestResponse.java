// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.GetWorkRequestResponse: a work request read, and how long to wait before asking again.
package com.oracle.bmc.bastion.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetWorkRequestResponse extends BmcResponse {
    private final String opcRequestId;
    private final Float retryAfter;
    private final com.oracle.bmc.bastion.model.WorkRequest workRequest;

    public GetWorkRequestResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, Float retryAfter, com.oracle.bmc.bastion.model.WorkRequest workRequest) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.retryAfter = retryAfter;
        this.workRequest = workRequest;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Float getRetryAfter() {
        return retryAfter;
    }

    public com.oracle.bmc.bastion.model.WorkRequest getWorkRequest() {
        return workRequest;
    }

}
