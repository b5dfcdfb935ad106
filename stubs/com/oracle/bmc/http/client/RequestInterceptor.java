// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.RequestInterceptor: called with
// each request before it is sent, for example to sign it.
package com.oracle.bmc.http.client;

public interface RequestInterceptor {
    void intercept(HttpRequest request);
}
