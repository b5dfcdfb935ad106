/*
 * Holds the namespace, bucket and object name, plus an optional ETag, client request id and
 * version id, which OCIObjectStorageClient.deleteObject copies onto its SDK delete request. The
 * three names are fixed when the Builder is created, and the rest are set through chained setters.
 * build checks the required names before any field is assigned, so an instance exists only when
 * OCIUtils.isEmpty was false for all three.
 */
package oracle.dbtools.core.oci.objectstorage;

import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIUtils;

public class ObjectDeleteOptions {

    private final String bucketName;
    private final String etag;
    private final String namespace;
    private final String objectName;
    private final String opcClientRequestId;
    private final String versionId;
    
    /**
     * Separates the messages when several required values are missing.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    private ObjectDeleteOptions(Builder builder) {
        validate(builder);
        this.bucketName = builder.bucketName;
        this.etag = builder.etag;
        this.namespace = builder.namespace;
        this.objectName = builder.objectName;
        this.opcClientRequestId = builder.opcClientRequestId;
        this.versionId = builder.versionId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getETag() {
        return etag;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getVersionId() {
        return versionId;
    }

    /**
     * Checks every required name before throwing, so one exception lists every problem. For
     * example, a missing namespace and bucket give two messages, each ending in a line separator.
     */
    private void validate(Builder builder) {
        StringBuilder sb = new StringBuilder();
        if (OCIUtils.isEmpty(builder.namespace)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_NAMESPACE")).append(NEW_LINE);
        }
        if (OCIUtils.isEmpty(builder.bucketName)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_BUCKETNAME")).append(NEW_LINE);
        }
        if (OCIUtils.isEmpty(builder.objectName)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_OBJECTNAME")).append(NEW_LINE);
        }
        if (sb.length() > 0) {
            throw new ObjectStorageException(sb.toString());
        }
    }

    public static Builder builder(String namespace, String bucketName, String objectName) {
        return new Builder(namespace, bucketName, objectName);
    }

    public static final class Builder {
        private final String bucketName;
        private final String namespace;
        private final String objectName;
        private String etag;
        private String opcClientRequestId;
        private String versionId;

        /**
         * Required names are taken here and cannot be changed later; they are checked only when
         * build runs.
         */
        private Builder(String namespace, String bucketName, String objectName) {
            this.namespace = namespace;
            this.bucketName = bucketName;
            this.objectName = objectName;
        }

        public ObjectDeleteOptions build() {
            return new ObjectDeleteOptions(this);
        }

        public Builder eTag(String etag) {
            this.etag = etag;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder versionId(String versionId) {
            this.versionId = versionId;
            return this;
        }

    }
}
