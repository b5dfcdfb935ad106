// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.requests.GetSecretBundleRequest: reads a version of a secret.
package com.oracle.bmc.secrets.requests;

public final class GetSecretBundleRequest {
    private String secretId;
    private Long versionNumber;
    private String secretVersionName;
    private String stage;

    public static Builder builder() {
        return new Builder();
    }

    public String getSecretId() {
        return secretId;
    }

    public Long getVersionNumber() {
        return versionNumber;
    }

    public String getSecretVersionName() {
        return secretVersionName;
    }

    public String getStage() {
        return stage;
    }

    public static final class Builder {
        private final GetSecretBundleRequest request = new GetSecretBundleRequest();

        public Builder secretId(String secretId) {
            request.secretId = secretId;
            return this;
        }

        public Builder versionNumber(Long versionNumber) {
            request.versionNumber = versionNumber;
            return this;
        }

        public Builder secretVersionName(String secretVersionName) {
            request.secretVersionName = secretVersionName;
            return this;
        }

        public Builder stage(String stage) {
            request.stage = stage;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(GetSecretBundleRequest other) {
            request.secretId = other.secretId;
            request.versionNumber = other.versionNumber;
            request.secretVersionName = other.secretVersionName;
            request.stage = other.stage;
            return this;
        }

        public GetSecretBundleRequest build() {
            GetSecretBundleRequest built = new GetSecretBundleRequest();
            built.secretId = request.secretId;
            built.versionNumber = request.versionNumber;
            built.secretVersionName = request.secretVersionName;
            built.stage = request.stage;
            return built;
        }
    }
}
