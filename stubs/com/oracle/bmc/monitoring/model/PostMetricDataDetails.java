// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.model.PostMetricDataDetails: the body
// of a post of metric data.
package com.oracle.bmc.monitoring.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * This stub has no batchAtomicity field, which the OCI SDK class carries beside metricData.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class PostMetricDataDetails {
    private final List<MetricDataDetails> metricData;

    private PostMetricDataDetails(List<MetricDataDetails> metricData) {
        this.metricData = metricData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<MetricDataDetails> getMetricData() {
        return metricData;
    }

    @Override
    public String toString() {
        return "PostMetricDataDetails(metricData=" + metricData + ")";
    }

    public static final class Builder {
        private List<MetricDataDetails> metricData;

        public Builder metricData(List<MetricDataDetails> metricData) {
            this.metricData = metricData;
            return this;
        }

        public PostMetricDataDetails build() {
            return new PostMetricDataDetails(metricData);
        }
    }
}
