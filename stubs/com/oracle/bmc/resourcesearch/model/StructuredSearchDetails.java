// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.model.StructuredSearchDetails: a
// search in the structured query language of the resource search service.
package com.oracle.bmc.resourcesearch.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class StructuredSearchDetails extends SearchDetails {
    /**
     * Unlike the SDK class, which has getQuery(), this stub gives no getter for the query.
     */
    @JsonProperty("query")
    private final String query;

    private StructuredSearchDetails(MatchingContextType matchingContextType, String query) {
        super(matchingContextType);
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getType() {
        return "Structured";
    }

    public static final class Builder {
        private MatchingContextType matchingContextType;
        private String query;

        public Builder matchingContextType(MatchingContextType matchingContextType) {
            this.matchingContextType = matchingContextType;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public StructuredSearchDetails build() {
            return new StructuredSearchDetails(matchingContextType, query);
        }
    }
}
