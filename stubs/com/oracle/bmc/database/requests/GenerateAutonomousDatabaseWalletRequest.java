// Stands in for the OCI Java SDK's com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest: generates the wallet (a zip file) of an autonomous database.
package com.oracle.bmc.database.requests;

public final class GenerateAutonomousDatabaseWalletRequest {
    private String autonomousDatabaseId;
    private com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails generateAutonomousDatabaseWalletDetails;
    private String opcRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails getGenerateAutonomousDatabaseWalletDetails() {
        return generateAutonomousDatabaseWalletDetails;
    }

    public String getOpcRequestId() {
        return opcRequestId;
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

        public Builder opcRequestId(String opcRequestId) {
            request.opcRequestId = opcRequestId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(GenerateAutonomousDatabaseWalletRequest other) {
            request.autonomousDatabaseId = other.autonomousDatabaseId;
            request.generateAutonomousDatabaseWalletDetails = other.generateAutonomousDatabaseWalletDetails;
            request.opcRequestId = other.opcRequestId;
            return this;
        }

        public GenerateAutonomousDatabaseWalletRequest build() {
            GenerateAutonomousDatabaseWalletRequest built = new GenerateAutonomousDatabaseWalletRequest();
            built.autonomousDatabaseId = request.autonomousDatabaseId;
            built.generateAutonomousDatabaseWalletDetails = request.generateAutonomousDatabaseWalletDetails;
            built.opcRequestId = request.opcRequestId;
            return built;
        }
    }
}
