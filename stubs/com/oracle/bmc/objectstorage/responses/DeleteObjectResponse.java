// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.DeleteObjectResponse: the answer to deleting an object.
package com.oracle.bmc.objectstorage.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class DeleteObjectResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final String opcRequestId;
    private final java.util.Date lastModified;
    private final String versionId;

    public DeleteObjectResponse(int httpStatusCode, Map<String, List<String>> headers, String opcClientRequestId, String opcRequestId, java.util.Date lastModified, String versionId) {
        super(httpStatusCode, headers);
        this.opcClientRequestId = opcClientRequestId;
        this.opcRequestId = opcRequestId;
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }

}
