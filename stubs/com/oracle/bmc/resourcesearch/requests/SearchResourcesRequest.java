// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.requests.SearchResourcesRequest: searches the resources of a tenancy.
package com.oracle.bmc.resourcesearch.requests;

public final class SearchResourcesRequest {
    private com.oracle.bmc.resourcesearch.model.SearchDetails searchDetails;
    private Integer limit;
    private String page;
    private String tenantId;

    public static Builder builder() {
        return new Builder();
    }

    public com.oracle.bmc.resourcesearch.model.SearchDetails getSearchDetails() {
        return searchDetails;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getPage() {
        return page;
    }

    public String getTenantId() {
        return tenantId;
    }

    public static final class Builder {
        private final SearchResourcesRequest request = new SearchResourcesRequest();

        public Builder searchDetails(com.oracle.bmc.resourcesearch.model.SearchDetails searchDetails) {
            request.searchDetails = searchDetails;
            return this;
        }

        public Builder limit(Integer limit) {
            request.limit = limit;
            return this;
        }

        public Builder page(String page) {
            request.page = page;
            return this;
        }

        public Builder tenantId(String tenantId) {
            request.tenantId = tenantId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(SearchResourcesRequest other) {
            request.searchDetails = other.searchDetails;
            request.limit = other.limit;
            request.page = other.page;
            request.tenantId = other.tenantId;
            return this;
        }

        public SearchResourcesRequest build() {
            SearchResourcesRequest built = new SearchResourcesRequest();
            built.searchDetails = request.searchDetails;
            built.limit = request.limit;
            built.page = request.page;
            built.tenantId = request.tenantId;
            return built;
        }
    }
}
