// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.PublicKeyDetails: the OpenSSH public
// key a session is opened with.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PublicKeyDetails {
    @JsonProperty("publicKeyContent")
    private String publicKeyContent;

    public static Builder builder() {
        return new Builder();
    }

    public String getPublicKeyContent() {
        return publicKeyContent;
    }

    public static final class Builder {
        private String publicKeyContent;

        public Builder publicKeyContent(String publicKeyContent) {
            this.publicKeyContent = publicKeyContent;
            return this;
        }

        /**
         * Copies only the key; the SDK's builder also records which properties were explicitly
         * set.
         */
        public PublicKeyDetails build() {
            PublicKeyDetails details = new PublicKeyDetails();
            details.publicKeyContent = publicKeyContent;
            return details;
        }
    }
}
