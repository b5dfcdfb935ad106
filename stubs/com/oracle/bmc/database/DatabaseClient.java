// Stands in for the OCI Java SDK's com.oracle.bmc.database.DatabaseClient: reads autonomous
// databases and generates their wallets (/20160918/autonomousDatabases/...) over the signed HTTP
// calls of BaseSyncClient.
package com.oracle.bmc.database;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.database.model.AutonomousDatabase;
import com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest;
import com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest;
import com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse;
import com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;

/**
 * Offers only the wallet and get calls of the SDK client, which has many more. The wallet response
 * here keeps only the status and body stream, without the content length and opc-request-id the
 * SDK response gives.
 */
public class DatabaseClient extends BaseSyncClient {

    private DatabaseClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("database", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public GenerateAutonomousDatabaseWalletResponse generateAutonomousDatabaseWallet(GenerateAutonomousDatabaseWalletRequest request) {
        Response response = call(Method.POST,
                "/20160918/autonomousDatabases/" + part(request.getAutonomousDatabaseId()) + "/actions/generateWallet")
                .header("accept", "application/octet-stream")
                .json(request.getGenerateAutonomousDatabaseWalletDetails())
                .execute();
        String length = response.header("content-length");
        return new GenerateAutonomousDatabaseWalletResponse(response.status(),
                response.stream());
    }

    public GetAutonomousDatabaseResponse getAutonomousDatabase(GetAutonomousDatabaseRequest request) {
        Response response = call(Method.GET, "/20160918/autonomousDatabases/" + part(request.getAutonomousDatabaseId()))
                .execute();
        return new GetAutonomousDatabaseResponse(response.status(), response.json(AutonomousDatabase.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, DatabaseClient> {
        private Builder() {
            super("https://database.{region}.oraclecloud.com");
        }

        @Override
        public DatabaseClient build(AbstractAuthenticationDetailsProvider provider) {
            return new DatabaseClient(this, provider);
        }
    }
}
