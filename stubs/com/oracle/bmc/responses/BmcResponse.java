// Stands in for the OCI Java SDK's com.oracle.bmc.responses.BmcResponse: the common part of the
// answers of the OCI services, the HTTP status code and headers.
package com.oracle.bmc.responses;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BmcResponse {
    private final int httpStatusCode;
    private final Map<String, List<String>> headers;

    protected BmcResponse(int httpStatusCode, Map<String, List<String>> headers) {
        this.httpStatusCode = httpStatusCode;
        this.headers = headers == null ? Collections.emptyMap() : headers;
    }

    public int get__httpStatusCode__() {
        return httpStatusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
