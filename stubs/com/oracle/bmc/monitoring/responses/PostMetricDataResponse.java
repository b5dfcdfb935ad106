// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.responses.PostMetricDataResponse.
package com.oracle.bmc.monitoring.responses;

import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;

/**
 * Unlike the SDK's response, this one extends no BmcResponse, so it has no HTTP status code.
 */
public final class PostMetricDataResponse {
    private final String opcRequestId;
    private final PostMetricDataResponseDetails postMetricDataResponseDetails;

    public PostMetricDataResponse(String opcRequestId, PostMetricDataResponseDetails postMetricDataResponseDetails) {
        this.opcRequestId = opcRequestId;
        this.postMetricDataResponseDetails = postMetricDataResponseDetails;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public PostMetricDataResponseDetails getPostMetricDataResponseDetails() {
        return postMetricDataResponseDetails;
    }
}
