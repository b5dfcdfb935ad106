// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.OperationType: the kind of operation a work request does.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OperationType {
    CreateBastion("CREATE_BASTION"),
    UpdateBastion("UPDATE_BASTION"),
    DeleteBastion("DELETE_BASTION"),
    CreateSession("CREATE_SESSION"),
    DeleteSession("DELETE_SESSION"),
    UnknownEnumValue(null);

    private final String value;

    OperationType(String value) {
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
    public static OperationType create(String key) {
        for (OperationType v : values()) {
            if (v.value != null && v.value.equals(key)) {
                return v;
            }
        }
        return UnknownEnumValue;
    }
}
