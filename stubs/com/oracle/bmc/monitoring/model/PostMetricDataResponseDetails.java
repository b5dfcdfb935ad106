// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails:
// how many metric streams of a post were refused, and which.
package com.oracle.bmc.monitoring.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PostMetricDataResponseDetails {
    private final Integer failedMetricsCount;
    private final List<FailedMetricRecord> failedMetrics;

    @JsonCreator
    public PostMetricDataResponseDetails(@JsonProperty("failedMetricsCount") Integer failedMetricsCount,
            @JsonProperty("failedMetrics") List<FailedMetricRecord> failedMetrics) {
        // A missing count becomes 0 and a missing list becomes an empty list in this stub, while
        // the OCI SDK class keeps null.
        this.failedMetricsCount = failedMetricsCount == null ? 0 : failedMetricsCount;
        this.failedMetrics = failedMetrics == null ? List.of() : failedMetrics;
    }

    public Integer getFailedMetricsCount() {
        return failedMetricsCount;
    }

    public List<FailedMetricRecord> getFailedMetrics() {
        return failedMetrics;
    }

    @Override
    public String toString() {
        return "PostMetricDataResponseDetails(failedMetricsCount=" + failedMetricsCount + ", failedMetrics="
                + failedMetrics + ")";
    }
}
