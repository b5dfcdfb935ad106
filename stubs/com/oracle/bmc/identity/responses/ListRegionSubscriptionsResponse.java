// Stands in for the OCI Java SDK's com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse: the regions a tenancy is subscribed to.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class ListRegionSubscriptionsResponse extends BmcResponse {
    private final java.util.List<com.oracle.bmc.identity.model.RegionSubscription> items;

    public ListRegionSubscriptionsResponse(int httpStatusCode, java.util.List<com.oracle.bmc.identity.model.RegionSubscription> items) {
        super(httpStatusCode);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.identity.model.RegionSubscription> getItems() {
        return items;
    }

}
