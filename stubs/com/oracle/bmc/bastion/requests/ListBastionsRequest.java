// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.ListBastionsRequest: lists the bastions of a compartment.
package com.oracle.bmc.bastion.requests;

/**
 * Carries only the compartment: no lifecycle or name filters, sort, limit or page, unlike the SDK
 * request.
 */
public final class ListBastionsRequest {
    private String compartmentId;

    public static Builder builder() {
        return new Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public static final class Builder {
        private final ListBastionsRequest request = new ListBastionsRequest();

        public Builder compartmentId(String compartmentId) {
            request.compartmentId = compartmentId;
            return this;
        }

        public ListBastionsRequest build() {
            ListBastionsRequest built = new ListBastionsRequest();
            built.compartmentId = request.compartmentId;
            return built;
        }
    }
}
