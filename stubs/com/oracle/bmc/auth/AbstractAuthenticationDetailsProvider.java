// Stands in for the OCI Java SDK's com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider: the
// common type of every way of authenticating the SDK's clients.
package com.oracle.bmc.auth;

public interface AbstractAuthenticationDetailsProvider {
}
