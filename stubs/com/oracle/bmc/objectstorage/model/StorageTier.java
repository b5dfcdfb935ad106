// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.model.StorageTier.
package com.oracle.bmc.objectstorage.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StorageTier {
    Standard("Standard"), InfrequentAccess("InfrequentAccess"), Archive("Archive"), UnknownEnumValue(null);

    private final String value;

    StorageTier(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /** @return the tier with the value, UnknownEnumValue for another */
    @JsonCreator
    public static StorageTier create(String key) {
        for (StorageTier tier : values()) {
            if (tier.value != null && tier.value.equals(key)) {
                return tier;
            }
        }
        return UnknownEnumValue;
    }
}
