// Stands in for the OCI Java SDK's com.oracle.bmc.identity.responses.ListCompartmentsResponse: a page of compartments.
package com.oracle.bmc.identity.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class ListCompartmentsResponse extends BmcResponse {
    private final String opcRequestId;
    private final String opcNextPage;
    private final java.util.List<com.oracle.bmc.identity.model.Compartment> items;

    public ListCompartmentsResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String opcNextPage, java.util.List<com.oracle.bmc.identity.model.Compartment> items) {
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

    public java.util.List<com.oracle.bmc.identity.model.Compartment> getItems() {
        return items;
    }

}
