// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.ListSessionsResponse: a page of bastion sessions.
package com.oracle.bmc.bastion.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class ListSessionsResponse extends BmcResponse {
    private final String opcRequestId;
    private final String opcNextPage;
    private final java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items;

    public ListSessionsResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String opcNextPage, java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.opcNextPage = opcNextPage;
        this.items = items;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public java.util.List<com.oracle.bmc.bastion.model.SessionSummary> getItems() {
        return items;
    }

}
