// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.requests.ListBastionsRequest: lists the bastions of a compartment.
package com.oracle.bmc.bastion.requests;

public final class ListBastionsRequest {
    private String compartmentId;
    private String bastionId;
    private String name;
    private Integer limit;
    private String page;

    public static Builder builder() {
        return new Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getBastionId() {
        return bastionId;
    }

    public String getName() {
        return name;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getPage() {
        return page;
    }

    public static final class Builder {
        private final ListBastionsRequest request = new ListBastionsRequest();

        public Builder compartmentId(String compartmentId) {
            request.compartmentId = compartmentId;
            return this;
        }

        public Builder bastionId(String bastionId) {
            request.bastionId = bastionId;
            return this;
        }

        public Builder name(String name) {
            request.name = name;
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

        /** @return a builder holding the values of the request */
        public Builder copy(ListBastionsRequest other) {
            request.compartmentId = other.compartmentId;
            request.bastionId = other.bastionId;
            request.name = other.name;
            request.limit = other.limit;
            request.page = other.page;
            return this;
        }

        public ListBastionsRequest build() {
            ListBastionsRequest built = new ListBastionsRequest();
            built.compartmentId = request.compartmentId;
            built.bastionId = request.bastionId;
            built.name = request.name;
            built.limit = request.limit;
            built.page = request.page;
            return built;
        }
    }
}
