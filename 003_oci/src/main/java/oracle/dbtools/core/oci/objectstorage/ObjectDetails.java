/*
 * Abstract base holding the request options shared by object operations: bucket, namespace, HTTP
 * content headers, ETag, client request id, storage tier and checksum. A subclass supplies a
 * concrete Builder whose build creates that subclass, and the subclass constructor passes the
 * builder here so every shared value is copied into final fields. Tier and checksum are kept as
 * local enums but handed out as their names, which OCIObjectStorageClient.putObject converts to
 * SDK values with create.
 */
package oracle.dbtools.core.oci.objectstorage;

public abstract class ObjectDetails {
    /**
     * Algorithm for the digest given in checksumContent; putObject sends the checksum only when
     * both are set.
     */
    public enum ChecksumAlgorithm {
        CRC32C, SHA256, SHA384
    };

    /**
     * Storage tier for the object; its constant name is what getStorageTier returns.
     */
    public enum StorageTier {
        Standard, InfrequentAccess, Archive
    };

    private final String bucketName;
    private final String cacheControl;
    private final ChecksumAlgorithm checksumAlgorithm;
    private final String checksumContent;
    private final String contentDisposition;
    private final String contentEncoding;
    private final String contentLanguage;
    private final String contentMD5;
    private final String contentType;
    private final String eTag;
    private final String namespace;
    private final String opcClientRequestId;

    private final StorageTier storageTier;

    /**
     * Line separator for subclasses that join several validation messages into one text.
     */
    protected static final String NEW_LINE = System.getProperty("line.separator");

    protected ObjectDetails(Builder builder) {
        this.bucketName = builder.bucketName;
        this.cacheControl = builder.cacheControl;
        this.checksumAlgorithm = builder.checksumAlgorithm;
        this.checksumContent = builder.checksumContent;
        this.contentDisposition = builder.contentDisposition;
        this.contentEncoding = builder.contentEncoding;
        this.contentLanguage = builder.contentLanguage;
        this.contentMD5 = builder.contentMD5;
        this.contentType = builder.contentType;
        this.eTag = builder.eTag;
        this.namespace = builder.namespace;
        this.opcClientRequestId = builder.opcClientRequestId;
        this.storageTier = builder.storageTier;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getCacheControl() {
        return this.cacheControl;
    }

    /**
     * Returns the constant's name, for example "SHA256", or null when no algorithm was chosen.
     */
    public String getChecksumAlgorithm() {
        if (checksumAlgorithm != null) {
            return checksumAlgorithm.toString();
        }
        return null;
    }

    public String getChecksumContent() {
        return this.checksumContent;
    }

    public String getContentDisposition() {
        return this.contentDisposition;
    }

    public String getContentEncoding() {
        return this.contentEncoding;
    }

    public String getContentLanguage() {
        return this.contentLanguage;
    }

    public String getContentMD5() {
        return this.contentMD5;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getETag() {
        return this.eTag;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getOpcClientRequestId() {
        return this.opcClientRequestId;
    }

    /**
     * Returns the constant's name, for example "InfrequentAccess", or null when no tier was set.
     */
    public String getStorageTier() {
        if (storageTier != null) {
            return storageTier.toString();
        }
        return null;
    }

    /**
     * T is the concrete builder type, so setters returning (T) this keep a chain on the subclass's
     * own methods; C is the options class that build produces.
     */
    public static abstract class Builder<T extends Builder, C> {
        /**
         * Required identifiers set once in the constructor; eTag is protected, so subclass
         * builders can access it directly.
         */
        protected final String bucketName;
        protected final String namespace;
        protected String eTag;
        private String cacheControl;
        private ChecksumAlgorithm checksumAlgorithm;
        private String checksumContent;
        private String contentDisposition;
        private String contentEncoding;
        private String contentLanguage;
        private String contentMD5;
        private String contentType;
        private String opcClientRequestId;
        private StorageTier storageTier;

        protected Builder(String namespace, String bucketName) {
            this.namespace = namespace;
            this.bucketName = bucketName;

        }

        @SuppressWarnings("unchecked")
        public T cacheControl(String cacheControl) {
            this.cacheControl = cacheControl;
            return (T) this;
        }

        /**
         * Returns the base Builder type rather than T, so subclass-only setters are not reachable
         * later in the same chain without a cast.
         */
        public Builder checksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
            this.checksumAlgorithm = checksumAlgorithm;
            return this;
        }

        public Builder checksumContent(String checksumContent) {
            this.checksumContent = checksumContent;
            return this;
        }

        @SuppressWarnings("unchecked")
        public T contentDisposition(String contentDisposition) {
            this.contentDisposition = contentDisposition;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T contentEncoding(String contentEncoding) {
            this.contentEncoding = contentEncoding;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T contentLanguage(String contentLanguage) {
            this.contentLanguage = contentLanguage;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T contentMD5(String contentMD5) {
            this.contentMD5 = contentMD5;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T contentType(String contentType) {
            this.contentType = contentType;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T eTag(String eTag) {
            this.eTag = eTag;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T storageTier(StorageTier storageTier) {
            this.storageTier = storageTier;
            return (T) this;
        }

        /**
         * Implemented by each concrete builder to create its own options class from this builder.
         */
        public abstract C build();

    }

}
