package oracle.dbtools.core.oci.objectstorage;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIUtils;

/**
 * Options for retrieving the content of an object and its metadata from a
 * bucket.
 * <p>
 * For example, 
 * <p>
 * <code>
 * ObjectGetOptions options = ObjectGetOptions.builder(&lt;NAMESPACE&gt;, 
 *                                                     &lt;BUCKETNAME&gt;,
 *                                                     &lt;OBJECTNAME&gt;, 
 *                                                     &lt;FILEPATH&gt;)
 *                                           .overrideContentType(&lt;CONTENT_TYPE&gt;)
 *                                           .build();
 * </code>
 */
public class ObjectGetOptions {

    private final String avoidEtag;
    private final String bucketName;
    private final String cacheControl;
    private final String contentDisposition;
    private final String contentEncoding;
    private final String contentLanguage;
    private final String contentType;
    private final String eTag;
    private final Path filePath;
    private final boolean inMemory;
    private final String namespace;
    private final String objectName;
    private final String opcClientRequestId;

    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Validation runs before any field is assigned, so an invalid builder never yields an
     * instance; every problem found is gathered into one exception instead of failing on the
     * first.
     */
    private ObjectGetOptions(Builder builder) {
        validate(builder);
        this.avoidEtag = builder.avoidEtag;
        this.bucketName = builder.bucketName;
        this.cacheControl = builder.overrideCacheControl;
        this.contentDisposition = builder.overrideContentDisposition;
        this.contentEncoding = builder.overrideContentEncoding;
        this.contentLanguage = builder.overrideContentLanguage;
        this.contentType = builder.overrideContentType;
        this.eTag = builder.eTag;
        this.filePath = builder.filePath;
        this.inMemory = builder.inMemory;
        this.namespace = builder.namespace;
        this.objectName = builder.objectName;
        this.opcClientRequestId = builder.opcClientRequestId;
    }

    /**
     * Returns the value of the 'if-none-match' header, which avoids returning 
     * this object if the etag matches.
     * 
     * @return avoid etag string
     */
    public String getAvoidEtag() {
        return this.avoidEtag;
    }
    
    /**
     * Returns the bucket name.
     * 
     * @return bucket name string
     */
    public String getBucketName() {
        return this.bucketName;
    }

    /**
     * Returns the value of the 'if' header, which returns this object only if 
     * the etag matches.
     * 
     * @return etag string
     */
    public String getETag() {
        return this.eTag;
    }

    /**
     * Returns the path of the output file for returning the object's 
     * contents to.
     * 
     * @return file path
     */
    public Path getFilePath() {
        return this.filePath;
    }
    
    /**
     * Returns the namespace.
     * 
     * @return namespace string
     */
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * Returns the object name.
     * 
     * @return object name string
     */
    public String getObjectName() {
        return this.objectName;
    }

    /**
     * Returns the client request ID for tracing.
     * 
     * @return client request ID string
     */
    public String getOpcClientRequestId() {
        return this.opcClientRequestId;
    }

    /**
     * Returns the overriding cache control.
     * 
     * @return override cache control string
     */
    public String getOverrideCacheControl() {
        return this.cacheControl;
    }

    /**
     * Returns the overriding content disposition.
     * 
     * @return override content disposition string
     */
    public String getOverrideContentDisposition() {
        return this.contentDisposition;
    }

    /**
     * Returns the overriding content encoding.
     * 
     * @return override content encoding string
     */
    public String getOverrideContentEncoding() {
        return this.contentEncoding;
    }

    /**
     * Returns the overriding content language.
     * 
     * @return override content language string
     */
    public String getOverrideContentLanguage() {
        return this.contentLanguage;
    }

    /**
     * Returns the overriding content type.
     * 
     * @return override content type string
     */
    public String getOverrideContentType() {
        return this.contentType;
    }

    /** 
     * Returns whether to store the bytes of the object in memory.
     * 
     * @return <code>true</code> if stored in memory; otherwise <code>false</code>
     */
    public boolean storeInMemory() {
        return this.inMemory;
    }
    
    /**
     * Validates the ObjectGetOptions.Builder's parameters. If not storing in 
     * memory, the filePath parameter is checked if it is an existing file and 
     * writable.
     * 
     * @param builder object get options builder
     * @throws ObjectStorageException when parameter values are not valid
     */
    private void validate(Builder builder) {
        // Messages are collected one per line, so a caller with several bad parameters sees all of
        // them at once.
        StringBuilder sb = new StringBuilder();
        if (OCIUtils.isEmpty(builder.namespace)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_NAMESPACE")) 
               .append(NEW_LINE);
        }
        if (OCIUtils.isEmpty(builder.bucketName)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_BUCKETNAME")) 
               .append(NEW_LINE);
        }
        if (OCIUtils.isEmpty(builder.objectName)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_OBJECTNAME")) 
               .append(NEW_LINE);
        }
        // ensure filePath or storeInMemory is specified, not both
        if ((builder.filePath == null && !builder.inMemory) || 
            (builder.filePath != null && builder.inMemory)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_FILE_OR_INMEMORY"))
               .append(NEW_LINE);    
        } else if (!builder.inMemory) {
            // check if file existing and write-able
            String errMsg = checkFile(builder.filePath);
            if (errMsg != null) {
                sb.append(errMsg);
            }
        }
        // Both conditional headers together are rejected, since a match and a no-match condition
        // on the same request cannot both be asked for. Only the eTag value is put into the
        // message.
        if (!OCIUtils.isEmpty(builder.avoidEtag) && 
            !OCIUtils.isEmpty(builder.eTag)) {
            sb.append(Messages.format(
                "OBJECTSTORAGE_ERROR_ETAG_NO_OVERWRITE_PARAM", 
                builder.eTag))
               .append(NEW_LINE);    
        }
        // A non-empty buffer means at least one rule failed; the joined text becomes the exception
        // message.
        if (sb.length() > 0) {
            throw new ObjectStorageException(sb.toString());
        }
    }
    
    /**
     * Returns an error message if the file is missing, not writable, or is 
     * a directory; otherwise, a warning is printed if overwriting an existing 
     * file.
     * 
     * @param file output file
     * @return <code>null</code> if file is not detected a problem; otherwise,
     * an error string is returned
     */
    private String checkFile(Path file) {
        // A path that does not exist yet passes with no error, because the download creates the
        // file.
        StringBuilder sb = new StringBuilder();
        if (file == null) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_FILE"))
              .append(NEW_LINE);
        } else if (Files.exists(file)) {
            // check if directory or not writable
            if (Files.isDirectory(file)) {
                sb.append(Messages.format("OBJECTSTORAGE_ERROR_FILE_IS_DIR", 
                                          file.toString()))
                  .append(NEW_LINE);
            } else if (!Files.isWritable(file)) {
                sb.append(Messages.format(
                        "OBJECTSTORAGE_ERROR_FILE_NOT_WRITTABLE", 
                        file.toString()))
                   .append(NEW_LINE);
            } else {
                OCIUtils.warn(Messages.format("OBJECTSTORAGE_WARNING_FILE_EXIST", 
                                              file.toString()));
            }
        }
        // Null, not an empty string, signals success to validate.
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }

    /**
     * Creates a Builder that returns the contents of an object to a local 
     * file.
     * 
     * @param namespace Object Storage namespace
     * @param bucketName bucket name
     * @param objectName object name
     * @param filePath output file path
     * @return object get options builder
     */
    public static Builder builder(String namespace, String bucketName, 
                                  String objectName, Path filePath) {
        // The file form leaves inMemory false, so validate passes only if storeInMemory is not
        // also turned on.
        return new Builder(namespace, bucketName, objectName, filePath);
    }

    /**
     * Creates a Builder allowing the contents of an object to be retrieved in 
     * memory.
     * 
     * @param namespace Object Storage namespace
     * @param bucketName bucket name
     * @param objectName object name
     * @return object get options builder
     */
    public static Builder builder(String namespace, String bucketName, 
                                  String objectName) {
        // The in-memory form sets no file path, so the caller must still call storeInMemory(true)
        // or build() fails with the file-or-memory error.
        return new Builder(namespace, bucketName, objectName);
    }
    
    /**
     * A builder object used to create an ObjectGetOptions that is used to 
     * retrieve the contents of an object and its metadata from a bucket. A 
     * file can be used to return the contents of the object with the metadata 
     * being returned in ObjectGetResult, or the contents of the object can 
     * be returned in memory.
     */
    public static final class Builder {
        
        private String avoidEtag;
        private String eTag;
        private Path filePath;
        private boolean inMemory;
        private String opcClientRequestId;
        private String overrideCacheControl;
        private String overrideContentDisposition;
        private String overrideContentEncoding;
        private String overrideContentLanguage;
        private String overrideContentType;
        
        private final String bucketName;
        private final String namespace;
        private final String objectName;

        private Builder(String namespace, String bucketName, String objectName, 
                        Path filePath) {
            this.namespace = namespace;
            this.bucketName = bucketName;
            this.objectName = objectName;
            this.filePath = filePath;
        }

        private Builder(String namespace, String bucketName, String objectName) {
            this.namespace = namespace;
            this.bucketName = bucketName;
            this.objectName = objectName;
        }

        /**
         * Creates an ObjectGetOptions instance.
         * 
         * @return object get options
         */
        public ObjectGetOptions build() {
            return new ObjectGetOptions(this);
        }
        
        /**
         * If provided, this string replaces the 'if-none-match' header 
         * asserting this object should only be returned if the etag does 
         * not match. It cannot be combined with eTag.
         * 
         * @param avoidEtag etag of the object to avoid for checking
         * @return object get options builder
         */
        public Builder avoidEtag(String avoidEtag) {
            this.avoidEtag = avoidEtag;
            return this;
        }
        
        /**
         * If provided, this string replaces the 'if' header asserting this 
         * object should only be returned if the etag matches.
         * 
         * @param eTag etag of the object to check
         * @return object get options builder
         */
        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }
        
        /**
         * Sets the output file path for saving the object's contents.
         * 
         * @param filePath output file
         * @return object get options builder
         */
        public Builder filePath(Path filePath) {
            // Calling this on a builder from the in-memory factory, together with
            // storeInMemory(true), makes build() fail.
            this.filePath = filePath;
            return this;
        }

        /**
         * If provided, this string replaces the 'cache-control' header for 
         * overriding the default cache control.
         * 
         * @param overrideCacheControl override cache control
         * @return object get options builder
         */
        public Builder overrideCacheControl(String overrideCacheControl) {
            this.overrideCacheControl = overrideCacheControl;
            return this;
        }
        
        /**
         * If provided, this string replaces the 'content-disposition' header 
         * for overriding the content disposition.
         * 
         * @param overrideContentDisposition override content disposition
         * @return object get options builder
         */
        public Builder overrideContentDisposition(
                           String overrideContentDisposition) {
            this.overrideContentDisposition = overrideContentDisposition;
            return this;
        }
        
        /**
         * If provided, this string replaces the 'content-encoding' header 
         * for overriding the content encoding.
         * 
         * @param overrideContentEncoding override content encoding
         * @return object get options builder
         */
        public Builder overrideContentEncoding(String overrideContentEncoding) {
            this.overrideContentEncoding = overrideContentEncoding;
            return this;
        }
        
        /**
         * If provided, this string replaces the 'content-language' header 
         * for overriding the content language.
         * 
         * @param overrideContentLanguage override content language
         * @return object get options builder
         */
        public Builder overrideContentLanguage(String overrideContentLanguage) {
            this.overrideContentLanguage = overrideContentLanguage;
            return this;
        }
        
        /**
         * If provided, this string replaces the 'content-type' header 
         * for overriding the content type.
         * 
         * @param overrideContentType override content type
         * @return object get options builder
         */
        public Builder overrideContentType(String overrideContentType) {
            this.overrideContentType = overrideContentType;
            return this;
        }
        
        /**
         * Sets the client request ID.
         * 
         * @param opcClientRequestId client request ID
         * @return object get options builder
         */
        public Builder opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return this;
        }
        
        /** 
         * Whether to store the bytes of the object in memory.
         * <p>
         * Default is <code>false</code> and then filePath must be set.
         * 
         * @param inMemory in memory (<code>true</code>) or file (<code>false</code>)
         * @return object get options builder
         */
        public Builder storeInMemory(boolean inMemory) {
            this.inMemory = inMemory;
            return this;
        }
    }
}
