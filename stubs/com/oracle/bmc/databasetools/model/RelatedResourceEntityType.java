// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.RelatedResourceEntityType: the kind of resource a connection is related to.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum RelatedResourceEntityType {
    Autonomousdatabase("AUTONOMOUSDATABASE"),
    Database("DATABASE"),
    Pluggabledatabase("PLUGGABLEDATABASE"),
    Mysqldbsystem("MYSQLDBSYSTEM"),
    UnknownEnumValue(null);

    private final String value;

    RelatedResourceEntityType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static RelatedResourceEntityType create(String key) {
        // An unknown key falls through to UnknownEnumValue without a word here, while the SDK's
        // create also logs a warning.
        for (RelatedResourceEntityType v : values()) {
            if (v.value != null && v.value.equals(key)) {
                return v;
            }
        }
        return UnknownEnumValue;
    }
}
