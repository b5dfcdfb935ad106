// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.PutObjectResponse: the answer to storing an object.
package com.oracle.bmc.objectstorage.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class PutObjectResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final String opcRequestId;
    private final String opcContentMd5;
    private final String eTag;
    private final java.util.Date lastModified;
    private final String versionId;

    public PutObjectResponse(int httpStatusCode, Map<String, List<String>> headers, String opcClientRequestId, String opcRequestId, String opcContentMd5, String eTag, java.util.Date lastModified, String versionId) {
        super(httpStatusCode, headers);
        this.opcClientRequestId = opcClientRequestId;
        this.opcRequestId = opcRequestId;
        this.opcContentMd5 = opcContentMd5;
        this.eTag = eTag;
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getOpcContentMd5() {
        return opcContentMd5;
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
