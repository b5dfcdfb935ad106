// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.PutObjectResponse: the answer to storing an object.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Unlike the SDK's response, this one carries no opc-request-id or opc-content-md5.
 */
public final class PutObjectResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final String eTag;
    private final java.util.Date lastModified;
    private final String versionId;

    public PutObjectResponse(int httpStatusCode, String opcClientRequestId, String eTag, java.util.Date lastModified, String versionId) {
        super(httpStatusCode);
        this.opcClientRequestId = opcClientRequestId;
        this.eTag = eTag;
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }

}
