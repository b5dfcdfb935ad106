// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.model.SecretBundle: a version of a secret
// of a vault, with its content.
package com.oracle.bmc.secrets.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SecretBundle {
    @JsonProperty("secretBundleContent")
    private SecretBundleContentDetails secretBundleContent;

    public SecretBundleContentDetails getSecretBundleContent() {
        return secretBundleContent;
    }
}
