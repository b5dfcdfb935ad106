// Stands in for the OCI Java SDK's com.oracle.bmc.identity.model.RegionSubscription: a region a
// tenancy is subscribed to.
package com.oracle.bmc.identity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class RegionSubscription {
    @JsonProperty("regionName")
    private String regionName;
    @JsonProperty("isHomeRegion")
    private Boolean isHomeRegion;

    public String getRegionName() {
        return regionName;
    }

    public Boolean getIsHomeRegion() {
        return isHomeRegion;
    }
}
