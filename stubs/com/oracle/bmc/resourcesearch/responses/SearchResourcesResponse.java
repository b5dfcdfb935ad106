// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.responses.SearchResourcesResponse: a page of the resources found.
package com.oracle.bmc.resourcesearch.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class SearchResourcesResponse extends BmcResponse {
    /**
     * Carries no opcNextPage or opcRequestId, unlike the SDK response.
     */
    private final com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection resourceSummaryCollection;

    public SearchResourcesResponse(int httpStatusCode, com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection resourceSummaryCollection) {
        super(httpStatusCode);
        this.resourceSummaryCollection = resourceSummaryCollection;
    }

    public com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection getResourceSummaryCollection() {
        return resourceSummaryCollection;
    }

}
