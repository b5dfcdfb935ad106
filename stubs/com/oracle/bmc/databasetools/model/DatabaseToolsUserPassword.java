// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsUserPassword: where
// a connection's password is, of the kind its valueType names.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "valueType", defaultImpl = DatabaseToolsUserPassword.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = DatabaseToolsUserPasswordSecretId.class, name = "SECRETID") })
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseToolsUserPassword {
}
