// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.SecretsClient: reads secret bundles of the
// vault service (GET /20190301/secretbundles/{secretId}) over the signed HTTP calls of
// BaseSyncClient.
package com.oracle.bmc.secrets;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.secrets.model.SecretBundle;
import com.oracle.bmc.secrets.requests.GetSecretBundleRequest;
import com.oracle.bmc.secrets.responses.GetSecretBundleResponse;

public class SecretsClient extends BaseSyncClient {

    private SecretsClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("secrets", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public GetSecretBundleResponse getSecretBundle(GetSecretBundleRequest request) {
        // Only the secret id is sent. The SDK's request can also pick a version by number, name or
        // stage, but this stub has no field for them, so the service's default version is read.
        Response response = call(Method.GET, "/20190301/secretbundles/" + part(request.getSecretId()))
                .execute();
        return new GetSecretBundleResponse(response.status(), response.json(SecretBundle.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, SecretsClient> {
        private Builder() {
            super("https://secrets.vaults.{region}.oci.oraclecloud.com");
        }

        @Override
        public SecretsClient build(AbstractAuthenticationDetailsProvider provider) {
            return new SecretsClient(this, provider);
        }
    }
}
