// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsUserPasswordSecretId:
// a password kept as a secret of a vault.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DatabaseToolsUserPasswordSecretId extends DatabaseToolsUserPassword {
    @JsonProperty("secretId")
    private String secretId;

    public String getSecretId() {
        return secretId;
    }
}
