// Stands in for the OCI Java SDK's com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse: the regions a tenancy is subscribed to.
package com.oracle.bmc.identity.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class ListRegionSubscriptionsResponse extends BmcResponse {
    private final String opcRequestId;
    private final java.util.List<com.oracle.bmc.identity.model.RegionSubscription> items;

    public ListRegionSubscriptionsResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, java.util.List<com.oracle.bmc.identity.model.RegionSubscription> items) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.items = items;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public java.util.List<com.oracle.bmc.identity.model.RegionSubscription> getItems() {
        return items;
    }

}
