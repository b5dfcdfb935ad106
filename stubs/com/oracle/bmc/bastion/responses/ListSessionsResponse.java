// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.ListSessionsResponse: a page of bastion sessions.
package com.oracle.bmc.bastion.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Keeps no opcNextPage, unlike the SDK response, so callers cannot page on.
 */
public final class ListSessionsResponse extends BmcResponse {
    private final java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items;

    public ListSessionsResponse(int httpStatusCode, java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items) {
        super(httpStatusCode);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.bastion.model.SessionSummary> getItems() {
        return items;
    }

}
