// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.responses.SearchResourcesResponse: a page of the resources found.
package com.oracle.bmc.resourcesearch.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class SearchResourcesResponse extends BmcResponse {
    private final String opcRequestId;
    private final String opcNextPage;
    private final com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection resourceSummaryCollection;

    public SearchResourcesResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String opcNextPage, com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection resourceSummaryCollection) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.opcNextPage = opcNextPage;
        this.resourceSummaryCollection = resourceSummaryCollection;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection getResourceSummaryCollection() {
        return resourceSummaryCollection;
    }

}
