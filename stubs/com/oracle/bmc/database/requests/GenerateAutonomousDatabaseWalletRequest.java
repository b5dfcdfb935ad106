// Stands in for the OCI Java SDK's com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest: generates the wallet (a zip file) of an autonomous database.
package com.oracle.bmc.database.requests;

/**
 * Only the database id and details; the SDK's request also carries opcRequestId and opcRetryToken.
 */
public final class GenerateAutonomousDatabaseWalletRequest {
    private String autonomousDatabaseId;
    private com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails generateAutonomousDatabaseWalletDetails;

    public static Builder builder() {
        return new Builder();
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails getGenerateAutonomousDatabaseWalletDetails() {
        return generateAutonomousDatabaseWalletDetails;
    }

    public static final class Builder {
        private final GenerateAutonomousDatabaseWalletRequest request = new GenerateAutonomousDatabaseWalletRequest();

        public Builder autonomousDatabaseId(String autonomousDatabaseId) {
            request.autonomousDatabaseId = autonomousDatabaseId;
            return this;
        }

        public Builder generateAutonomousDatabaseWalletDetails(com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails generateAutonomousDatabaseWalletDetails) {
            request.generateAutonomousDatabaseWalletDetails = generateAutonomousDatabaseWalletDetails;
            return this;
        }

        public GenerateAutonomousDatabaseWalletRequest build() {
            GenerateAutonomousDatabaseWalletRequest built = new GenerateAutonomousDatabaseWalletRequest();
            built.autonomousDatabaseId = request.autonomousDatabaseId;
            built.generateAutonomousDatabaseWalletDetails = request.generateAutonomousDatabaseWalletDetails;
            return built;
        }
    }
}
