/*
 * Immutable resource-search hit: it adds a ResourceType and a read-only property map to the base
 * fields OCIObject holds. builder(ResourceSummary) fills the Builder from an SDK summary,
 * including id, display name and compartment set through inherited setters. The constructor then
 * freezes a copy of the accumulated properties.
 */
package oracle.dbtools.core.oci.search;

import com.oracle.bmc.resourcesearch.model.ResourceSummary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.core.oci.OCIObject;

public final class SearchResult extends OCIObject{
    private final ResourceType resourceType;
    private final Map<String, Object> additionalProperties;

    private SearchResult(Builder builder) {
        super(builder);
        resourceType = builder.resourceType;
        Map<String, Object> additionalProperties = new HashMap<>();
        // Copying into a new map before wrapping it keeps later Builder changes out of the built
        // result.
        builder.additionalProperties.forEach(additionalProperties::put);
        this.additionalProperties = Collections.unmodifiableMap(additionalProperties);
    }

    /**
     * Gets builder
     *
     * @return a new SearchResult.Builder
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Gets builder
     * @param summary The resource summary object used to initialize the builder
     * @return a new SearchResult.Builder with the specified ResourceSummary summary
     *         information.
     */
    static Builder builder(ResourceSummary summary) {
        // ResourceType.valueOf needs the summary's type string to match a constant name exactly.
        // Otherwise it throws IllegalArgumentException, or NullPointerException on null.
        Builder builder = new Builder().id(summary.getIdentifier())
                .resourceType(ResourceType.valueOf(summary.getResourceType())).displayName(summary.getDisplayName())
                .additionalProperties(summary.getAdditionalDetails()).compartmentID(summary.getCompartmentId());
        return builder;
    }

    public ResourceType getResourceType() {
        return this.resourceType;
    }

    public Map<String, Object> getAdditionalProperties(){
        return additionalProperties;
    }
    
    static class Builder extends OCIObject.Builder<Builder, SearchResult>{
        private ResourceType resourceType;
        /**
         * Starts empty, so building without any property calls gives an empty map.
         */
        private Map<String, Object> additionalProperties = new HashMap<>();
        
        Builder resourceType(ResourceType resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        Builder additionalProperties(Map<String, Object> additionalProperties) {
            // Entries merge into the existing map and later keys overwrite earlier ones. A null
            // argument throws NullPointerException.
            additionalProperties.forEach((k,v) -> this.additionalProperties.put(k, v));
            return this;
        }
        
        Builder additionalProperty(String key, String value) {
            additionalProperties.put(key, value);
            return this;
        }

        @Override
        public SearchResult build() {
            return new SearchResult(this);
        }
               
    }
}
