// Stands in for the OCI Java SDK's com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails:
// the password of the wallet to generate, sent as JSON.
package com.oracle.bmc.database.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class GenerateAutonomousDatabaseWalletDetails {
    @JsonProperty("password")
    private String password;
    @JsonProperty("generateType")
    private String generateType;

    public static Builder builder() {
        return new Builder();
    }

    public String getPassword() {
        return password;
    }

    public String getGenerateType() {
        return generateType;
    }

    public static final class Builder {
        private String password;
        private String generateType;

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /** @param generateType SINGLE (the default) or ALL */
        public Builder generateType(String generateType) {
            this.generateType = generateType;
            return this;
        }

        public GenerateAutonomousDatabaseWalletDetails build() {
            GenerateAutonomousDatabaseWalletDetails details = new GenerateAutonomousDatabaseWalletDetails();
            details.password = password;
            details.generateType = generateType;
            return details;
        }
    }
}
