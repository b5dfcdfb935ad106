// Stands in for the OCI Java SDK's com.oracle.bmc.identity.requests.ListCompartmentsRequest: lists the compartments in a compartment.
package com.oracle.bmc.identity.requests;

/**
 * Carries only the compartment id; the SDK's request also takes paging and filter values.
 */
public final class ListCompartmentsRequest {
    private String compartmentId;

    public static Builder builder() {
        return new Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public static final class Builder {
        private final ListCompartmentsRequest request = new ListCompartmentsRequest();

        public Builder compartmentId(String compartmentId) {
            request.compartmentId = compartmentId;
            return this;
        }

        public ListCompartmentsRequest build() {
            ListCompartmentsRequest built = new ListCompartmentsRequest();
            built.compartmentId = request.compartmentId;
            return built;
        }
    }
}
