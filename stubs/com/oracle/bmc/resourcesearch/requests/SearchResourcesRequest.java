// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.requests.SearchResourcesRequest: searches the resources of a tenancy.
package com.oracle.bmc.resourcesearch.requests;

public final class SearchResourcesRequest {
    /**
     * Holds only searchDetails, unlike the SDK request, which also takes limit, page, tenantId and
     * opcRequestId.
     */
    private com.oracle.bmc.resourcesearch.model.SearchDetails searchDetails;

    public static Builder builder() {
        return new Builder();
    }

    public com.oracle.bmc.resourcesearch.model.SearchDetails getSearchDetails() {
        return searchDetails;
    }

    public static final class Builder {
        private final SearchResourcesRequest request = new SearchResourcesRequest();

        public Builder searchDetails(com.oracle.bmc.resourcesearch.model.SearchDetails searchDetails) {
            request.searchDetails = searchDetails;
            return this;
        }

        public SearchResourcesRequest build() {
            SearchResourcesRequest built = new SearchResourcesRequest();
            built.searchDetails = request.searchDetails;
            return built;
        }
    }
}
