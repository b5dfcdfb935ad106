// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.model.ArchivalState.
package com.oracle.bmc.objectstorage.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ArchivalState {
    Archived("Archived"), Restoring("Restoring"), Restored("Restored"), UnknownEnumValue(null);

    private final String value;

    ArchivalState(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static ArchivalState create(String key) {
        for (ArchivalState state : values()) {
            if (state.value != null && state.value.equals(key)) {
                return state;
            }
        }
        return UnknownEnumValue;
    }
}
