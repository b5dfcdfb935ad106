// Stands in for the OCI Java SDK's com.oracle.bmc.databasetools.model.DatabaseToolsConnectionGenericJdbc: a connection by JDBC URL.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DatabaseToolsConnectionGenericJdbc extends DatabaseToolsConnection {
    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }

}
