// Stands in for the OCI Java SDK's com.oracle.bmc.identity.IdentityClient: lists a tenancy's region
// subscriptions and compartments (/20160918/...) over the signed HTTP calls of BaseSyncClient.
package com.oracle.bmc.identity;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.RegionSubscription;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse;

public class IdentityClient extends BaseSyncClient {

    private IdentityClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("identity", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ListRegionSubscriptionsResponse listRegionSubscriptions(ListRegionSubscriptionsRequest request) {
        Response response = call(Method.GET, "/20160918/tenancies/" + part(request.getTenancyId()) + "/regionSubscriptions").execute();
        return new ListRegionSubscriptionsResponse(response.status(),
                response.list(RegionSubscription.class));
    }

    /** @return the first page of the compartments */
    public ListCompartmentsResponse listCompartments(ListCompartmentsRequest request) {
        Response response = call(Method.GET, "/20160918/compartments")
                .query("compartmentId", request.getCompartmentId())
                .execute();
        return new ListCompartmentsResponse(response.status(), response.list(Compartment.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, IdentityClient> {
        private Builder() {
            super("https://identity.{region}.oci.oraclecloud.com");
        }

        @Override
        public IdentityClient build(AbstractAuthenticationDetailsProvider provider) {
            return new IdentityClient(this, provider);
        }
    }
}
