// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.SessionLifecycleState: the state of a bastion session.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SessionLifecycleState {
    Creating("CREATING"),
    Active("ACTIVE"),
    Deleting("DELETING"),
    Deleted("DELETED"),
    Failed("FAILED"),
    UnknownEnumValue(null);

    private final String value;

    SessionLifecycleState(String value) {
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
    public static SessionLifecycleState create(String key) {
        for (SessionLifecycleState v : values()) {
            if (v.value != null && v.value.equals(key)) {
                return v;
            }
        }
        return UnknownEnumValue;
    }
}
