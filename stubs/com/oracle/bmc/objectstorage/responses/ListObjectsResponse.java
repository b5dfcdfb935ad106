// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.ListObjectsResponse: a page of the objects of a bucket.
package com.oracle.bmc.objectstorage.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class ListObjectsResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final String opcRequestId;
    private final com.oracle.bmc.objectstorage.model.ListObjects listObjects;

    public ListObjectsResponse(int httpStatusCode, Map<String, List<String>> headers, String opcClientRequestId, String opcRequestId, com.oracle.bmc.objectstorage.model.ListObjects listObjects) {
        super(httpStatusCode, headers);
        this.opcClientRequestId = opcClientRequestId;
        this.opcRequestId = opcRequestId;
        this.listObjects = listObjects;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public com.oracle.bmc.objectstorage.model.ListObjects getListObjects() {
        return listObjects;
    }

}
