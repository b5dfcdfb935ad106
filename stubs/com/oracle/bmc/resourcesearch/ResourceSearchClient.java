// Stands in for the OCI Java SDK's com.oracle.bmc.resourcesearch.ResourceSearchClient: searches the
// resources of a tenancy (POST /20180409/resources) over the signed HTTP calls of BaseSyncClient.
package com.oracle.bmc.resourcesearch;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.resourcesearch.model.ResourceSummaryCollection;
import com.oracle.bmc.resourcesearch.requests.SearchResourcesRequest;
import com.oracle.bmc.resourcesearch.responses.SearchResourcesResponse;

public class ResourceSearchClient extends BaseSyncClient {

    private ResourceSearchClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("resourcesearch", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public SearchResourcesResponse searchResources(SearchResourcesRequest request) {
        Response response = call(Method.POST, "/20180409/resources")
                .json(request.getSearchDetails())
                .execute();
        // Only the status and the found items are kept; the SDK's response also holds the
        // next-page token, so through this stub only one page can be read.
        return new SearchResourcesResponse(response.status(), response.json(ResourceSummaryCollection.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, ResourceSearchClient> {
        private Builder() {
            super("https://query.{region}.oraclecloud.com");
        }

        @Override
        public ResourceSearchClient build(AbstractAuthenticationDetailsProvider provider) {
            return new ResourceSearchClient(this, provider);
        }
    }
}
