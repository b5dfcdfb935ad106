// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.requests.PostMetricDataRequest.
package com.oracle.bmc.monitoring.requests;

import com.oracle.bmc.monitoring.model.PostMetricDataDetails;

/**
 * Only the details are carried, unlike the SDK's request, which also takes an opc-request-id and a
 * content encoding.
 */
public final class PostMetricDataRequest {
    private final PostMetricDataDetails postMetricDataDetails;

    private PostMetricDataRequest(PostMetricDataDetails postMetricDataDetails) {
        this.postMetricDataDetails = postMetricDataDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PostMetricDataDetails getPostMetricDataDetails() {
        return postMetricDataDetails;
    }

    @Override
    public String toString() {
        return "PostMetricDataRequest(postMetricDataDetails=" + postMetricDataDetails + ")";
    }

    public static final class Builder {
        private PostMetricDataDetails postMetricDataDetails;

        public Builder postMetricDataDetails(PostMetricDataDetails postMetricDataDetails) {
            this.postMetricDataDetails = postMetricDataDetails;
            return this;
        }

        public PostMetricDataRequest build() {
            return new PostMetricDataRequest(postMetricDataDetails);
        }
    }
}
