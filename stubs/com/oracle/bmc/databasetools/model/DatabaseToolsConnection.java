// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsConnection: a
// Database Tools connection, of the kind its type names.
package com.oracle.bmc.databasetools.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DatabaseToolsConnection.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = DatabaseToolsConnectionOracleDatabase.class, name = "ORACLE_DATABASE"),
        @JsonSubTypes.Type(value = DatabaseToolsConnectionMySql.class, name = "MYSQL"),
        @JsonSubTypes.Type(value = DatabaseToolsConnectionPostgresql.class, name = "POSTGRESQL"),
        @JsonSubTypes.Type(value = DatabaseToolsConnectionGenericJdbc.class, name = "GENERIC_JDBC") })
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseToolsConnection {
    @JsonProperty("id")
    private String id;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("type")
    private String type;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("userPassword")
    private DatabaseToolsUserPassword userPassword;
    @JsonProperty("advancedProperties")
    private Map<String, String> advancedProperties;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public DatabaseToolsUserPassword getUserPassword() {
        return userPassword;
    }

    public Map<String, String> getAdvancedProperties() {
        return advancedProperties;
    }
}
