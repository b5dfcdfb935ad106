// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.SessionSummary: a bastion session as listed.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps three fields; the SDK class's displayName, lifecycleState and others are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SessionSummary {
    @JsonProperty("id")
    private String id;
    @JsonProperty("timeCreated")
    private java.util.Date timeCreated;
    @JsonProperty("sessionTtlInSeconds")
    private Integer sessionTtlInSeconds;

    public String getId() {
        return id;
    }

    public java.util.Date getTimeCreated() {
        return timeCreated;
    }

    public Integer getSessionTtlInSeconds() {
        return sessionTtlInSeconds;
    }

}
