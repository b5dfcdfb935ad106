// Stands in for the OCI Java SDK's com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest: lists the regions a tenancy is subscribed to.
package com.oracle.bmc.identity.requests;

public final class ListRegionSubscriptionsRequest {
    private String tenancyId;

    public static Builder builder() {
        return new Builder();
    }

    public String getTenancyId() {
        return tenancyId;
    }

    public static final class Builder {
        private final ListRegionSubscriptionsRequest request = new ListRegionSubscriptionsRequest();

        public Builder tenancyId(String tenancyId) {
            request.tenancyId = tenancyId;
            return this;
        }

        public ListRegionSubscriptionsRequest build() {
            ListRegionSubscriptionsRequest built = new ListRegionSubscriptionsRequest();
            built.tenancyId = request.tenancyId;
            return built;
        }
    }
}
