// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.model.Session: a bastion session.
package com.oracle.bmc.bastion.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps four fields only; others the SDK class has, such as sshMetadata and timeCreated, are
 * dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Session {
    @JsonProperty("id")
    private String id;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("keyDetails")
    private PublicKeyDetails keyDetails;
    @JsonProperty("lifecycleState")
    private SessionLifecycleState lifecycleState;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PublicKeyDetails getKeyDetails() {
        return keyDetails;
    }

    public SessionLifecycleState getLifecycleState() {
        return lifecycleState;
    }

}
