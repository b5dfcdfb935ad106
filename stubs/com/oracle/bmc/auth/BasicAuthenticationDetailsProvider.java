// Stands in for the OCI Java SDK's com.oracle.bmc.auth.BasicAuthenticationDetailsProvider: the key
// id and private key requests are signed with.
package com.oracle.bmc.auth;

import java.security.PrivateKey;

public interface BasicAuthenticationDetailsProvider extends AbstractAuthenticationDetailsProvider {
    String getKeyId();

    PrivateKey getPrivateKey();
}
