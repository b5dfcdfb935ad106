// Stands in for the OCI Java SDK's com.oracle.bmc.model.BmcException: an OCI service answered a
// request with an error (or could not be reached, status code -1).
package com.oracle.bmc.model;

public class BmcException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String serviceCode;
    private final String unmodifiedMessage;

    public BmcException(int statusCode, String serviceCode, String message, String opcRequestId) {
        super("(" + serviceCode + ", " + statusCode + ") " + message
                + (opcRequestId == null ? "" : " (opc-request-id: " + opcRequestId + ")"));
        this.statusCode = statusCode;
        this.serviceCode = serviceCode;
        this.unmodifiedMessage = message;
    }

    public BmcException(int statusCode, String serviceCode, String message, String opcRequestId, Throwable cause) {
        this(statusCode, serviceCode, message, opcRequestId);
        initCause(cause);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /** @return the service's message, without the status and request id added to getMessage() */
    public String getUnmodifiedMessage() {
        return unmodifiedMessage;
    }
}
