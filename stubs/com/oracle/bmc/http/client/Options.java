// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.Options: whether the SDK closes the
// input stream of a response once it is read. The stand-in clients hand the stream of a binary
// answer to the caller, who closes it, so the setting is ignored.
package com.oracle.bmc.http.client;

public final class Options {
    private Options() {
    }

    public static void shouldAutoCloseResponseInputStream(boolean autoClose) {
    }
}
