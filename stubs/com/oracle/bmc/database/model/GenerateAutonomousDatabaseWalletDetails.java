// Stands in for the OCI Java SDK's com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails:
// the password of the wallet to generate, sent as JSON.
package com.oracle.bmc.database.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The SDK's details also carry a generateType for the wallet, but only the password is sent here.
 */
public final class GenerateAutonomousDatabaseWalletDetails {
    @JsonProperty("password")
    private String password;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String password;

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public GenerateAutonomousDatabaseWalletDetails build() {
            GenerateAutonomousDatabaseWalletDetails details = new GenerateAutonomousDatabaseWalletDetails();
            details.password = password;
            return details;
        }
    }
}
