// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.OperationStatus: the state of a work request.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OperationStatus {
    Accepted("ACCEPTED"),
    InProgress("IN_PROGRESS"),
    Failed("FAILED"),
    Succeeded("SUCCEEDED"),
    Canceling("CANCELING"),
    Canceled("CANCELED"),
    UnknownEnumValue(null);

    private final String value;

    OperationStatus(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Unknown or null strings give UnknownEnumValue silently; the SDK logs a warning first.
     */
    @JsonCreator
    public static OperationStatus create(String key) {
        for (OperationStatus v : values()) {
            if (v.value != null && v.value.equals(key)) {
                return v;
            }
        }
        return UnknownEnumValue;
    }
}
