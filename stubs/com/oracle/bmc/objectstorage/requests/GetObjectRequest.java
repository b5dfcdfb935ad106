// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.requests.GetObjectRequest: reads an object of a bucket.
package com.oracle.bmc.objectstorage.requests;

/**
 * This stub has no versionId or range fields, which the OCI SDK request carries to read one
 * version of an object or a byte range of it.
 */
public final class GetObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private String ifMatch;
    private String ifNoneMatch;
    private String opcClientRequestId;
    private String httpResponseContentDisposition;
    private String httpResponseCacheControl;
    private String httpResponseContentType;
    private String httpResponseContentLanguage;
    private String httpResponseContentEncoding;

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

    public String getIfMatch() {
        return ifMatch;
    }

    public String getIfNoneMatch() {
        return ifNoneMatch;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getHttpResponseContentDisposition() {
        return httpResponseContentDisposition;
    }

    public String getHttpResponseCacheControl() {
        return httpResponseCacheControl;
    }

    public String getHttpResponseContentType() {
        return httpResponseContentType;
    }

    public String getHttpResponseContentLanguage() {
        return httpResponseContentLanguage;
    }

    public String getHttpResponseContentEncoding() {
        return httpResponseContentEncoding;
    }

    public static final class Builder {
        private final GetObjectRequest request = new GetObjectRequest();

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

        public Builder httpResponseContentDisposition(String httpResponseContentDisposition) {
            request.httpResponseContentDisposition = httpResponseContentDisposition;
            return this;
        }

        public Builder httpResponseCacheControl(String httpResponseCacheControl) {
            request.httpResponseCacheControl = httpResponseCacheControl;
            return this;
        }

        public Builder httpResponseContentType(String httpResponseContentType) {
            request.httpResponseContentType = httpResponseContentType;
            return this;
        }

        public Builder httpResponseContentLanguage(String httpResponseContentLanguage) {
            request.httpResponseContentLanguage = httpResponseContentLanguage;
            return this;
        }

        public Builder httpResponseContentEncoding(String httpResponseContentEncoding) {
            request.httpResponseContentEncoding = httpResponseContentEncoding;
            return this;
        }

        public GetObjectRequest build() {
            GetObjectRequest built = new GetObjectRequest();
            built.namespaceName = request.namespaceName;
            built.bucketName = request.bucketName;
            built.objectName = request.objectName;
            built.ifMatch = request.ifMatch;
            built.ifNoneMatch = request.ifNoneMatch;
            built.opcClientRequestId = request.opcClientRequestId;
            built.httpResponseContentDisposition = request.httpResponseContentDisposition;
            built.httpResponseCacheControl = request.httpResponseCacheControl;
            built.httpResponseContentType = request.httpResponseContentType;
            built.httpResponseContentLanguage = request.httpResponseContentLanguage;
            built.httpResponseContentEncoding = request.httpResponseContentEncoding;
            return built;
        }
    }
}
