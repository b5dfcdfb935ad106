// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.DeleteObjectResponse: the answer to deleting an object.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this one carries no opc-request-id, only the client's own request id.
 */
public final class DeleteObjectResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final java.util.Date lastModified;
    private final String versionId;

    public DeleteObjectResponse(int httpStatusCode, String opcClientRequestId, java.util.Date lastModified, String versionId) {
        super(httpStatusCode);
        this.opcClientRequestId = opcClientRequestId;
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }

}
