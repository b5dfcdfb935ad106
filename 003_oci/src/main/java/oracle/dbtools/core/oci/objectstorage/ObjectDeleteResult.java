/*
 * Immutable result of one object delete. It combines the namespace, bucket and object name
 * supplied by the caller with the last-modified time, HTTP status, client request id and version
 * id read from the SDK DeleteObjectResponse. OCIObjectStorageClient.deleteObject creates it
 * through the package-private static builder method, which fills the Builder from the response
 * before build copies each value into final fields.
 */
package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;

import java.time.Instant;

public class ObjectDeleteResult {
    private final String bucketName;
    private final Instant lastModified;
    private final String namespace;
    private final String objectName;
    private final String opcClientRequestId;
    /**
     * HTTP status of the delete response; it stays 0 only if a Builder is built without calling
     * statusCode.
     */
    private final int statusCode;
    private final String versionId;
    

    private ObjectDeleteResult(Builder builder) {
        this.bucketName = builder.bucketName;
        this.lastModified = builder.lastModified;
        this.namespace = builder.namespace;
        this.objectName = builder.objectName;
        this.opcClientRequestId = builder.opcClientRequestId;
        this.statusCode = builder.statusCode;
        this.versionId = builder.versionId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getVersionId() {
        return versionId;
    }
    
    /**
     * The SDK gives the last-modified time as a Date, which is converted to an Instant; a missing
     * value stays null rather than being dereferenced.
     */
    static Builder builder(DeleteObjectResponse response, String namespace, String bucketName, String objectName) {
        return new Builder(namespace, bucketName, objectName)
                .lastModified(response.getLastModified() != null ? response.getLastModified().toInstant(): null)
                .statusCode(response.get__httpStatusCode__())
                .opcClientRequestId(response.getOpcClientRequestId())
                .versionId(response.getVersionId());
    }

    /**
     * Package-private, so results can be built only from within this package. Identifiers are
     * fixed in the constructor, and response values are added through the setters.
     */
    static class Builder {
        private final String bucketName;
        private final String namespace;
        private final String objectName;
        private Instant lastModified;
        private String opcClientRequestId;
        private int statusCode;
        private String versionId;

        private Builder(String namespace, String bucketName, String objectName) {
            this.namespace = namespace;
            this.bucketName = bucketName;
            this.objectName = objectName;
        }

        public ObjectDeleteResult build() {
            return new ObjectDeleteResult(this);
        }

        public Builder lastModified(Instant lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder versionId(String versionId) {
            this.versionId = versionId;
            return this;
        }

    }

}
