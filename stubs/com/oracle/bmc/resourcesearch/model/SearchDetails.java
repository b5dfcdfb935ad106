// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.model.SearchDetails: what a resource
// search looks for; sent as JSON, its type naming the kind of search.
package com.oracle.bmc.resourcesearch.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public abstract class SearchDetails {
    @JsonProperty("matchingContextType")
    private final MatchingContextType matchingContextType;

    protected SearchDetails(MatchingContextType matchingContextType) {
        this.matchingContextType = matchingContextType;
    }

    @JsonProperty("type")
    public abstract String getType();

    /** Whether the answer highlights where each resource matched. */
    public enum MatchingContextType {
        None("NONE"), Highlights("HIGHLIGHTS");

        private final String value;

        MatchingContextType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }
    }
}
