// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.requests.PutObjectRequest: stores an object in a bucket.
package com.oracle.bmc.objectstorage.requests;

/**
 * The SDK's request can also carry user metadata (opcMeta) and customer-provided encryption keys;
 * this stub has no field for either, so an upload made through it sets neither.
 */
public final class PutObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private Long contentLength;
    private java.io.InputStream putObjectBody;
    private String ifMatch;
    private String ifNoneMatch;
    private String opcClientRequestId;
    private String contentMD5;
    private String contentType;
    private String contentLanguage;
    private String contentEncoding;
    private String contentDisposition;
    private String cacheControl;
    private com.oracle.bmc.objectstorage.model.ChecksumAlgorithm opcChecksumAlgorithm;
    private String opcContentCrc32c;
    private String opcContentSha256;
    private String opcContentSha384;
    private com.oracle.bmc.objectstorage.model.StorageTier storageTier;

    public static Builder builder() {
        return new Builder();
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public java.io.InputStream getPutObjectBody() {
        return putObjectBody;
    }

    public String getIfMatch() {
        return ifMatch;
    }

    public String getIfNoneMatch() {
        return ifNoneMatch;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getContentMD5() {
        return contentMD5;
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

    public com.oracle.bmc.objectstorage.model.ChecksumAlgorithm getOpcChecksumAlgorithm() {
        return opcChecksumAlgorithm;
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

    public static final class Builder {
        private final PutObjectRequest request = new PutObjectRequest();

        public Builder namespaceName(String namespaceName) {
            request.namespaceName = namespaceName;
            return this;
        }

        public Builder bucketName(String bucketName) {
            request.bucketName = bucketName;
            return this;
        }

        public Builder objectName(String objectName) {
            request.objectName = objectName;
            return this;
        }

        public Builder contentLength(Long contentLength) {
            request.contentLength = contentLength;
            return this;
        }

        public Builder putObjectBody(java.io.InputStream putObjectBody) {
            request.putObjectBody = putObjectBody;
            return this;
        }

        public Builder ifMatch(String ifMatch) {
            request.ifMatch = ifMatch;
            return this;
        }

        public Builder ifNoneMatch(String ifNoneMatch) {
            request.ifNoneMatch = ifNoneMatch;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            request.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder contentMD5(String contentMD5) {
            request.contentMD5 = contentMD5;
            return this;
        }

        public Builder contentType(String contentType) {
            request.contentType = contentType;
            return this;
        }

        public Builder contentLanguage(String contentLanguage) {
            request.contentLanguage = contentLanguage;
            return this;
        }

        public Builder contentEncoding(String contentEncoding) {
            request.contentEncoding = contentEncoding;
            return this;
        }

        public Builder contentDisposition(String contentDisposition) {
            request.contentDisposition = contentDisposition;
            return this;
        }

        public Builder cacheControl(String cacheControl) {
            request.cacheControl = cacheControl;
            return this;
        }

        public Builder opcChecksumAlgorithm(com.oracle.bmc.objectstorage.model.ChecksumAlgorithm opcChecksumAlgorithm) {
            request.opcChecksumAlgorithm = opcChecksumAlgorithm;
            return this;
        }

        public Builder opcContentCrc32c(String opcContentCrc32c) {
            request.opcContentCrc32c = opcContentCrc32c;
            return this;
        }

        public Builder opcContentSha256(String opcContentSha256) {
            request.opcContentSha256 = opcContentSha256;
            return this;
        }

        public Builder opcContentSha384(String opcContentSha384) {
            request.opcContentSha384 = opcContentSha384;
            return this;
        }

        public Builder storageTier(com.oracle.bmc.objectstorage.model.StorageTier storageTier) {
            request.storageTier = storageTier;
            return this;
        }

        public PutObjectRequest build() {
            PutObjectRequest built = new PutObjectRequest();
            built.namespaceName = request.namespaceName;
            built.bucketName = request.bucketName;
            built.objectName = request.objectName;
            built.contentLength = request.contentLength;
            built.putObjectBody = request.putObjectBody;
            built.ifMatch = request.ifMatch;
            built.ifNoneMatch = request.ifNoneMatch;
            built.opcClientRequestId = request.opcClientRequestId;
            built.contentMD5 = request.contentMD5;
            built.contentType = request.contentType;
            built.contentLanguage = request.contentLanguage;
            built.contentEncoding = request.contentEncoding;
            built.contentDisposition = request.contentDisposition;
            built.cacheControl = request.cacheControl;
            built.opcChecksumAlgorithm = request.opcChecksumAlgorithm;
            built.opcContentCrc32c = request.opcContentCrc32c;
            built.opcContentSha256 = request.opcContentSha256;
            built.opcContentSha384 = request.opcContentSha384;
            built.storageTier = request.storageTier;
            return built;
        }
    }
}
