// Stands in for the OCI Java SDK's com.oracle.bmc.identity.model.RegionSubscription: a region a
// tenancy is subscribed to.
package com.oracle.bmc.identity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class RegionSubscription {
    @JsonProperty("regionKey")
    private String regionKey;
    @JsonProperty("regionName")
    private String regionName;
    @JsonProperty("status")
    private String status;
    @JsonProperty("isHomeRegion")
    private Boolean isHomeRegion;

    public String getRegionKey() {
        return regionKey;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getIsHomeRegion() {
        return isHomeRegion;
    }
}
