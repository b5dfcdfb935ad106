// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsConnectionMySql: a MySQL connection.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DatabaseToolsConnectionMySql extends DatabaseToolsConnection {
    @JsonProperty("connectionString")
    private String connectionString;

    public String getConnectionString() {
        return connectionString;
    }

}
