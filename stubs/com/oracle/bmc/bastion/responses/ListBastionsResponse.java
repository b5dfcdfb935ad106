// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.ListBastionsResponse: a page of bastions.
package com.oracle.bmc.bastion.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Keeps no opcNextPage, unlike the SDK response, so callers cannot page on.
 */
public final class ListBastionsResponse extends BmcResponse {
    private final java.util.List<com.oracle.bmc.bastion.model.BastionSummary> items;

    public ListBastionsResponse(int httpStatusCode, java.util.List<com.oracle.bmc.bastion.model.BastionSummary> items) {
        super(httpStatusCode);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.bastion.model.BastionSummary> getItems() {
        return items;
    }

}
