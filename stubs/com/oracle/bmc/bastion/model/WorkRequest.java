// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.WorkRequest: an asynchronous operation of the bastion service.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps only operationType and status; the SDK class also has its id, resources and
 * percentComplete.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WorkRequest {
    @JsonProperty("operationType")
    private OperationType operationType;
    @JsonProperty("status")
    private OperationStatus status;

    public OperationType getOperationType() {
        return operationType;
    }

    public OperationStatus getStatus() {
        return status;
    }

}
