// Stands in for the OCI Java SDK's com.oracle.bmc.identity.requests.ListCompartmentsRequest: lists the compartments in a compartment.
package com.oracle.bmc.identity.requests;

public final class ListCompartmentsRequest {
    private String compartmentId;
    private String page;
    private Integer limit;
    private String name;
    private Boolean compartmentIdInSubtree;

    public static Builder builder() {
        return new Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getPage() {
        return page;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public Boolean getCompartmentIdInSubtree() {
        return compartmentIdInSubtree;
    }

    public static final class Builder {
        private final ListCompartmentsRequest request = new ListCompartmentsRequest();

        public Builder compartmentId(String compartmentId) {
            request.compartmentId = compartmentId;
            return this;
        }

        public Builder page(String page) {
            request.page = page;
            return this;
        }

        public Builder limit(Integer limit) {
            request.limit = limit;
            return this;
        }

        public Builder name(String name) {
            request.name = name;
            return this;
        }

        public Builder compartmentIdInSubtree(Boolean compartmentIdInSubtree) {
            request.compartmentIdInSubtree = compartmentIdInSubtree;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(ListCompartmentsRequest other) {
            request.compartmentId = other.compartmentId;
            request.page = other.page;
            request.limit = other.limit;
            request.name = other.name;
            request.compartmentIdInSubtree = other.compartmentIdInSubtree;
            return this;
        }

        public ListCompartmentsRequest build() {
            ListCompartmentsRequest built = new ListCompartmentsRequest();
            built.compartmentId = request.compartmentId;
            built.page = request.page;
            built.limit = request.limit;
            built.name = request.name;
            built.compartmentIdInSubtree = request.compartmentIdInSubtree;
            return built;
        }
    }
}
