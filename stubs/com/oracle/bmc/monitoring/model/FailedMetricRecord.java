// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.model.FailedMetricRecord: a metric
// stream of a post that the service refused, and why.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This stub has no getters for the message or the refused stream, unlike the OCI SDK class, which
 * has getMessage and getMetricData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FailedMetricRecord {
    private final String message;
    private final MetricDataDetails metricData;

    @JsonCreator
    public FailedMetricRecord(@JsonProperty("message") String message,
            @JsonProperty("metricData") MetricDataDetails metricData) {
        this.message = message;
        this.metricData = metricData;
    }

    @Override
    public String toString() {
        return "FailedMetricRecord(message=" + message + ", metricData=" + metricData + ")";
    }
}
