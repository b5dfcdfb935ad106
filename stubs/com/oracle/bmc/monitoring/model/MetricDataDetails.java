// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.model.MetricDataDetails: the data
// points of one metric stream (namespace, name, dimensions) to post.
package com.oracle.bmc.monitoring.model;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This stub has no metadata map, which the OCI SDK class carries beside the dimensions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class MetricDataDetails {
    private final String namespace;
    private final String resourceGroup;
    private final String compartmentId;
    private final String name;
    private final Map<String, String> dimensions;
    private final List<Datapoint> datapoints;

    @JsonCreator
    public MetricDataDetails(@JsonProperty("namespace") String namespace,
            @JsonProperty("resourceGroup") String resourceGroup, @JsonProperty("compartmentId") String compartmentId,
            @JsonProperty("name") String name, @JsonProperty("dimensions") Map<String, String> dimensions,
            @JsonProperty("datapoints") List<Datapoint> datapoints) {
        this.namespace = namespace;
        this.resourceGroup = resourceGroup;
        this.compartmentId = compartmentId;
        this.name = name;
        this.dimensions = dimensions;
        this.datapoints = datapoints;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getDimensions() {
        return dimensions;
    }

    public List<Datapoint> getDatapoints() {
        return datapoints;
    }

    @Override
    public String toString() {
        return "MetricDataDetails(namespace=" + namespace + ", resourceGroup=" + resourceGroup + ", compartmentId="
                + compartmentId + ", name=" + name + ", dimensions=" + dimensions + ", datapoints=" + datapoints + ")";
    }

    public static final class Builder {
        private String namespace;
        private String resourceGroup;
        private String compartmentId;
        private String name;
        private Map<String, String> dimensions;
        private List<Datapoint> datapoints;

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder resourceGroup(String resourceGroup) {
            this.resourceGroup = resourceGroup;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder dimensions(Map<String, String> dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Builder datapoints(List<Datapoint> datapoints) {
            this.datapoints = datapoints;
            return this;
        }

        public MetricDataDetails build() {
            return new MetricDataDetails(namespace, resourceGroup, compartmentId, name, dimensions, datapoints);
        }
    }
}
