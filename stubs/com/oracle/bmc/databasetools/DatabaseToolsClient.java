// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.DatabaseToolsClient: reads Database
// Tools connections and private endpoints (/20201005/...) over the signed HTTP calls of
// BaseSyncClient.
package com.oracle.bmc.databasetools;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;

public class DatabaseToolsClient extends BaseSyncClient {

    private DatabaseToolsClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("databasetools", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public GetDatabaseToolsConnectionResponse getDatabaseToolsConnection(GetDatabaseToolsConnectionRequest request) {
        // A null id fails inside part with a NullPointerException, and a blank id is sent as an
        // empty path part. The SDK's client instead rejects a blank id with an
        // IllegalArgumentException before it sends anything.
        Response response = call(Method.GET, "/20201005/databaseToolsConnections/" + part(request.getDatabaseToolsConnectionId()))
                .execute();
        return new GetDatabaseToolsConnectionResponse(response.status(), response.json(DatabaseToolsConnection.class));
    }

    public GetDatabaseToolsPrivateEndpointResponse getDatabaseToolsPrivateEndpoint(GetDatabaseToolsPrivateEndpointRequest request) {
        Response response = call(Method.GET,
                "/20201005/databaseToolsPrivateEndpoints/" + part(request.getDatabaseToolsPrivateEndpointId()))
                .execute();
        return new GetDatabaseToolsPrivateEndpointResponse(response.status(), response.json(DatabaseToolsPrivateEndpoint.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, DatabaseToolsClient> {
        private Builder() {
            super("https://dbtools.{region}.oci.oraclecloud.com");
        }

        @Override
        public DatabaseToolsClient build(AbstractAuthenticationDetailsProvider provider) {
            return new DatabaseToolsClient(this, provider);
        }
    }
}
