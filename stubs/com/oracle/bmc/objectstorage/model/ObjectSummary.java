// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.model.ObjectSummary: an object of a
// bucket as listed, read from the service's JSON.
package com.oracle.bmc.objectstorage.model;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unlike the SDK's class, this one has no builder or constructor taking values, so it is filled
 * only from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ObjectSummary {
    @JsonProperty("name")
    private String name;
    @JsonProperty("size")
    private Long size;
    @JsonProperty("md5")
    private String md5;
    @JsonProperty("timeCreated")
    private Date timeCreated;
    @JsonProperty("etag")
    private String etag;
    @JsonProperty("storageTier")
    private StorageTier storageTier;
    @JsonProperty("archivalState")
    private ArchivalState archivalState;
    @JsonProperty("timeModified")
    private Date timeModified;

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public String getEtag() {
        return etag;
    }

    public StorageTier getStorageTier() {
        return storageTier;
    }

    public ArchivalState getArchivalState() {
        return archivalState;
    }

    public Date getTimeModified() {
        return timeModified;
    }
}
