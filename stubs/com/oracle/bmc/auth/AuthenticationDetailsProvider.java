// Stands in for the OCI Java SDK's com.oracle.bmc.auth.AuthenticationDetailsProvider: an API
// signing key of a user of a tenancy; the key id is tenancy/user/fingerprint.
package com.oracle.bmc.auth;

public interface AuthenticationDetailsProvider extends BasicAuthenticationDetailsProvider {
    String getFingerprint();

    String getTenantId();

    String getUserId();

    @Override
    default String getKeyId() {
        return getTenantId() + "/" + getUserId() + "/" + getFingerprint();
    }
}
