package oracle.dbtools.core.oci.objectstorage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIUtils;

/**
 * The options to upload an object from a file to a bucket with optional 
 * storage tier and type.
 * <p>
 * For example, 
 * <p>
 * <code>
 * ObjectPutOptions options = ObjectPutOptions.builder(&lt;NAMESPACE&gt;, 
 *                                                     &lt;BUCKETNAME&gt;,
 *                                                     &lt;FILEPATH&gt;)
 *                                            .objectName(&lt;OBJECTNAME&gt;)
 *                                            .build();
 * </code>
 */
public class ObjectPutOptions extends ObjectDetails {

    private final Long contentLength;
    private final Path filePath;
    private final boolean noOverwrite;
    private final String objectName;

    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * The parent constructor runs before validate, so the parent receives the builder before this
     * class checks the file.
     */
    private ObjectPutOptions(Builder builder) {
        super(builder);
        validate(builder);
        this.filePath = builder.filePath;
        this.noOverwrite = builder.noOverwrite;
        // When no object name is given, the file name is used. validate has already thrown if the
        // path is null, so getFileName is reached only with a path. For example,
        // /tmp/data/report.csv becomes report.csv.
        this.objectName = builder.objectName != null 
                          ? builder.objectName 
                          : builder.filePath.getFileName().toString();
        // The size is read once at build time; if the file changes afterwards, this length no
        // longer matches what getInputStream streams.
        this.contentLength = getFileSize(builder.filePath);
    }
    
    /**
     * Returns the length of the object's content
     * 
     * @return content length
     */
    public Long getContentLength() {
        return this.contentLength;
    }
    
    /**
     * Returns an <code>InputStream</code> of the file's content to be 
     * uploaded.
     * 
     * @return input stream
     */
    public InputStream getInputStream() {
        try {
            return Files.newInputStream(this.filePath);
        } catch (IOException e) {
            String putMsg = Messages.format("OBJECTSTORAGE_ERROR_PUT_OBJECT", 
                                            getObjectName(), getBucketName());
            // the exception is re-thrown, so the return is not reached
            ObjectStorageUtils.rethrowException(e.getCause(), 
                                                e.getLocalizedMessage(), 
                                                putMsg);
            return null;
        }
    }
    
    /**
     * Returns the path of the file to be uploaded.
     * 
     * @return file path
     */
    public Path getFilePath() {
        return this.filePath;
    }
    
    /**
     * Returns whether to return an error if an object with the same name 
     * exists.
     * 
     * @return <code>true</code> if no overwrite is allowed; otherwise 
     * <code>false</code> is returned
     */
    public boolean noOverwrite() {
        return this.noOverwrite;
    }
    
    /**
     * Returns the name of the object.
     * 
     * @return object name string
     */
    public String getObjectName() {
        return this.objectName;
    }
    
    /**
     * Validates the ObjectPutOptions.Builder's parameters. In particular,
     * namespace and bucketName are checked to be non-empty, and the filePath 
     * is checked to be existing and readable.
     * 
     * @param builder object put options builder
     * @throws ObjectStorageException if parameters are invalid
     */
    private void validate(Builder builder) {
        StringBuilder sb = new StringBuilder();
        if (OCIUtils.isEmpty(builder.namespace)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_NAMESPACE")) 
               .append(NEW_LINE);
        }
        if (OCIUtils.isEmpty(builder.bucketName)) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_BUCKETNAME")) 
               .append(NEW_LINE);
        }
        // check if file exists and can be accessed
        String errMsg = checkFile(builder.filePath);
        if (errMsg != null) {
            sb.append(errMsg);
        }
        // noOverwrite together with an etag condition is rejected, and only the etag value appears
        // in the message.
        if (builder.noOverwrite && !OCIUtils.isEmpty(builder.eTag)) {
            sb.append(Messages.format(
                "OBJECTSTORAGE_ERROR_ETAG_NO_OVERWRITE_PARAM", builder.eTag))
               .append(NEW_LINE);    
        }
        if (sb.length() > 0) {
            throw new ObjectStorageException(sb.toString());
        }
    }
    
    /**
     * Returns whether the filePath is existing and readable.
     * 
     * @param file input file path
     * @return error message string; <code>null</code> if all is OK
     */
    private String checkFile(Path file) {
        StringBuilder sb = new StringBuilder();
        // Checks stop at the first failure, so each path produces at most one message.
        if (file == null) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_REQUIRE_FILE"))
              .append(NEW_LINE);
        } else if (!Files.exists(file)) {
            sb.append(Messages.format("OBJECTSTORAGE_ERROR_FILE_NOT_EXIST", 
                                      file.toString()))
                .append(NEW_LINE);
        } else if (Files.isDirectory(file)) {
            sb.append(Messages.format("OBJECTSTORAGE_ERROR_FILE_IS_DIR", 
                                      file.toString()))
                .append(NEW_LINE);
        } else if (!Files.isReadable(file)) {
            sb.append(Messages.format("OBJECTSTORAGE_ERROR_FILE_NOT_READABLE", 
                                      file.toString()))
               .append(NEW_LINE);
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }
    
    /**
     * The options object is not fully built when this is called, but objectName is already
     * assigned, so the error message can name the object.
     */
    private long getFileSize(Path filePath) {
        try {
            return Files.size(filePath);
        } catch (IOException e) {
            String putMsg = Messages.format("OBJECTSTORAGE_ERROR_PUT_OBJECT", 
                    getObjectName(), getBucketName());
            // the exception is re-thrown, so the return is not reached
            ObjectStorageUtils.rethrowException(e.getCause(), 
                                                e.getLocalizedMessage(), 
                                                putMsg);
            // Returning 0 only satisfies the compiler; rethrowException does not return.
            return 0; 
        }
    }

    /**
     * Creates a builder.
     * 
     * @param namespace Object Storage namespace
     * @param bucketName bucket name
     * @param filePath uploading file
     * @return object put options builder
     */
    public static ObjectPutOptions.Builder builder(String namespace, 
                                                   String bucketName, 
                                                   Path filePath) {
        return new ObjectPutOptions.Builder(namespace, bucketName, filePath);
    }
    
    public static final class Builder 
        extends ObjectDetails.Builder<Builder, ObjectPutOptions> {
        
        /**
         * The file path is fixed at creation and cannot be changed by a setter, unlike the
         * download options.
         */
        private final Path filePath;
        private boolean noOverwrite;
        private String objectName;

        private Builder(String namespace, String bucketName, Path filePath) {
            super(namespace, bucketName);
            this.filePath = filePath;
        }

        /**
         * Creates an instance of the builder class.
         * 
         * @return object put options
         */
        @Override
        public ObjectPutOptions build() {
            return new ObjectPutOptions(this);
        }

        /**
         * Specifies whether an object with the same name should not be 
         * overwritten.
         * 
         * @param noOverwrite whether to refuse overwriting the object if it exists
         * @return builder instance
         */
        public Builder noOverwrite(boolean noOverwrite) {
            this.noOverwrite = noOverwrite;
            return this;
        }
        
        /**
         * Sets the name of the object to be uploaded.
         * <p>
         * If not provided, the file name is used.
         * 
         * @param objectName name of the object
         * @return builder instance
         */
        public Builder objectName(String objectName) {
            this.objectName = objectName;
            return this;
        }
    }
}
