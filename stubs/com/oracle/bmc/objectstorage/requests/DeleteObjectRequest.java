// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.requests.DeleteObjectRequest: deletes an object of a bucket.
package com.oracle.bmc.objectstorage.requests;

public final class DeleteObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private String ifMatch;
    private String opcClientRequestId;
    private String versionId;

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

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getVersionId() {
        return versionId;
    }

    public static final class Builder {
        private final DeleteObjectRequest request = new DeleteObjectRequest();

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

        public Builder opcClientRequestId(String opcClientRequestId) {
            request.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder versionId(String versionId) {
            request.versionId = versionId;
            return this;
        }

        public DeleteObjectRequest build() {
            DeleteObjectRequest built = new DeleteObjectRequest();
            built.namespaceName = request.namespaceName;
            built.bucketName = request.bucketName;
            built.objectName = request.objectName;
            built.ifMatch = request.ifMatch;
            built.opcClientRequestId = request.opcClientRequestId;
            built.versionId = request.versionId;
            return built;
        }
    }
}
