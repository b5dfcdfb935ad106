// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.Method (HTTP methods of its client).
package com.oracle.bmc.http.client;

public enum Method {
    /**
     * The SDK's Method also has HEAD, which this stub lacks.
     */
    GET, POST, PUT, PATCH, DELETE
}
