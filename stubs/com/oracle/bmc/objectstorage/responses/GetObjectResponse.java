// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.responses.GetObjectResponse: an object read, its headers and its content as a stream for the caller to close.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.responses.BmcResponse;

public final class GetObjectResponse extends BmcResponse {
    private final String opcClientRequestId;
    private final String eTag;
    private final Long contentLength;
    private final String contentMd5;
    private final String contentType;
    private final String contentLanguage;
    private final String contentEncoding;
    private final String contentDisposition;
    private final String cacheControl;
    private final java.util.Date lastModified;
    private final String versionId;
    private final String opcContentCrc32c;
    private final String opcContentSha256;
    private final String opcContentSha384;
    private final com.oracle.bmc.objectstorage.model.StorageTier storageTier;
    private final java.io.InputStream inputStream;

    /**
     * The SDK's response also carries the object's user metadata (opcMeta), its content range and
     * whether it was not modified; this stub has none of these.
     */
    public GetObjectResponse(int httpStatusCode, String opcClientRequestId, String eTag, Long contentLength, String contentMd5, String contentType, String contentLanguage, String contentEncoding, String contentDisposition, String cacheControl, java.util.Date lastModified, String versionId, String opcContentCrc32c, String opcContentSha256, String opcContentSha384, com.oracle.bmc.objectstorage.model.StorageTier storageTier, java.io.InputStream inputStream) {
        super(httpStatusCode);
        this.opcClientRequestId = opcClientRequestId;
        this.eTag = eTag;
        this.contentLength = contentLength;
        this.contentMd5 = contentMd5;
        this.contentType = contentType;
        this.contentLanguage = contentLanguage;
        this.contentEncoding = contentEncoding;
        this.contentDisposition = contentDisposition;
        this.cacheControl = cacheControl;
        this.lastModified = lastModified;
        this.versionId = versionId;
        this.opcContentCrc32c = opcContentCrc32c;
        this.opcContentSha256 = opcContentSha256;
        this.opcContentSha384 = opcContentSha384;
        this.storageTier = storageTier;
        this.inputStream = inputStream;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public String getContentMd5() {
        return contentMd5;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getOpcContentCrc32c() {
        return opcContentCrc32c;
    }

    public String getOpcContentSha256() {
        return opcContentSha256;
    }

    public String getOpcContentSha384() {
        return opcContentSha384;
    }

    public com.oracle.bmc.objectstorage.model.StorageTier getStorageTier() {
        return storageTier;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

}
