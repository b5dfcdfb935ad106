// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.LifecycleState: the state of a Database Tools resource.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LifecycleState {
    Creating("CREATING"),
    Updating("UPDATING"),
    Active("ACTIVE"),
    Deleting("DELETING"),
    Deleted("DELETED"),
    Failed("FAILED"),
    NeedsAttention("NEEDS_ATTENTION"),
    UnknownEnumValue(null);

    private final String value;

    LifecycleState(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static LifecycleState create(String key) {
        // An unknown key falls through to UnknownEnumValue without a word here, while the SDK's
        // create also logs a warning.
        for (LifecycleState v : values()) {
            if (v.value != null && v.value.equals(key)) {
                return v;
            }
        }
        return UnknownEnumValue;
    }
}
