// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.model.Base64SecretBundleContentDetails:
// the secret's value, Base64 encoded.
package com.oracle.bmc.secrets.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Base64SecretBundleContentDetails extends SecretBundleContentDetails {
    @JsonProperty("content")
    private String content;

    public String getContent() {
        return content;
    }
}
