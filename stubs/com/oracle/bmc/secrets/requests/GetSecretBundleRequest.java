// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.requests.GetSecretBundleRequest: reads the current version of a secret.
package com.oracle.bmc.secrets.requests;

public final class GetSecretBundleRequest {
    /**
     * Only secretId here; the SDK request also takes versionNumber, secretVersionName and stage.
     */
    private String secretId;

    public static Builder builder() {
        return new Builder();
    }

    public String getSecretId() {
        return secretId;
    }

    public static final class Builder {
        private final GetSecretBundleRequest request = new GetSecretBundleRequest();

        public Builder secretId(String secretId) {
            request.secretId = secretId;
            return this;
        }

        public GetSecretBundleRequest build() {
            GetSecretBundleRequest built = new GetSecretBundleRequest();
            built.secretId = request.secretId;
            return built;
        }
    }
}
