// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.Options: whether the SDK closes the
// input stream of a response once it is read. The stand-in clients hand the stream of a binary
// answer to the caller, who closes it, so the setting is only recorded.
package com.oracle.bmc.http.client;

public final class Options {
    private static volatile boolean autoCloseResponseInputStream = true;

    private Options() {
    }

    public static void shouldAutoCloseResponseInputStream(boolean autoClose) {
        autoCloseResponseInputStream = autoClose;
    }
}
