// Stands in for the OCI Java SDK's com.oracle.bmc.identity.responses.ListCompartmentsResponse: a page of compartments.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class ListCompartmentsResponse extends BmcResponse {
    private final java.util.List<com.oracle.bmc.identity.model.Compartment> items;

    public ListCompartmentsResponse(int httpStatusCode, java.util.List<com.oracle.bmc.identity.model.Compartment> items) {
        super(httpStatusCode);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.identity.model.Compartment> getItems() {
        return items;
    }

}
