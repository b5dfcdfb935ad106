// Stands in for the OCI Java SDK's com.oracle.bmc.Region: an OCI region, known by its id (for
// example us-ashburn-1), whose service endpoints are under oraclecloud.com.
package com.oracle.bmc;

import java.util.Objects;

public final class Region {
    private final String regionId;

    private Region(String regionId) {
        this.regionId = regionId;
    }

    public static Region fromRegionId(String regionId) {
        return new Region(Objects.requireNonNull(regionId, "regionId").trim().toLowerCase());
    }

    public String getRegionId() {
        return regionId;
    }

    /** @return the https endpoint of the service whose host name starts with the given prefix */
    public String endpoint(String servicePrefix) {
        return "https://" + servicePrefix + "." + regionId + ".oraclecloud.com";
    }

    @Override
    public String toString() {
        return regionId;
    }
}
