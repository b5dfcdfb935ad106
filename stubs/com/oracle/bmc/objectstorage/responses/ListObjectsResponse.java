// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.ListObjectsResponse: a page of the objects of a bucket.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class ListObjectsResponse extends BmcResponse {
    private final com.oracle.bmc.objectstorage.model.ListObjects listObjects;

    public ListObjectsResponse(int httpStatusCode, com.oracle.bmc.objectstorage.model.ListObjects listObjects) {
        super(httpStatusCode);
        this.listObjects = listObjects;
    }

    public com.oracle.bmc.objectstorage.model.ListObjects getListObjects() {
        return listObjects;
    }

}
