package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.objectstorage.responses.GetObjectResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIUtils;

/**
 * The result from getting the contents of an object and its metadata from a 
 * bucket.
 */
public class ObjectGetResult extends ObjectDetails {

    private final byte[] content;
    private final Path filePath;
    private final Instant lastModified;
    private final String objectName;
    private final int statusCode;
    private final String versionId;

    // maximum memory limit
    private static final long MAX_CONTENT_SIZE = 8388608L;  // 8 MB

    private ObjectGetResult(Builder builder) {
        super(builder);
        this.content = builder.content;
        this.filePath = builder.filePath;
        this.lastModified = builder.lastModified;
        this.objectName = builder.objectName;
        this.statusCode = builder.statusCode;
        this.versionId = builder.versionId;
    }
    
    /**
     * If storing object in memory, returns the byte array of the object's 
     * contents.
     *  
     * @return byte array of the object's content
     */
    public byte[] getContent() {
        return this.content;
    }

    /**
     * If storing object to file, returns the file path of the object's 
     * contents.
     * 
     * @return file of the object's content
     */
    public Path getFilePath() {
        return this.filePath;
    }
    
    /**
     * Returns the <code>Instant</code> of the last modified date.
     * 
     * @return last modified date
     */
    public Instant getLastModified() {
        return this.lastModified;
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
     * Returns the HTTP status code of the request.
     * 
     * @return http status code
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Returns the version ID of the object.
     * 
     * @return version ID string
     */
    public String getVersionId() {
        return this.versionId;
    }
    
    /**
     * Creates a Builder from an SDK Object Get Response.
     * 
     * @param response response from {@code ObjectStorage}
     * @param namespace object storage namespace
     * @param bucketName name of the bucket
     * @param objectName name of the object
     * @param filePath path to store object content
     * @param storeInMemory whether to store object content in memory (true) or file (false)
     * 
     * @return builder object
     * 
     * @throws ObjectStorageException if storeInMemory and object for GET is more than 8MB
     */
    static ObjectGetResult.Builder builder(GetObjectResponse response, 
                                           String namespace, String bucketName, 
                                           String objectName, Path filePath, 
                                           boolean storeInMemory) {
        // A builder is always returned, whatever the status; the fields filled in depend on the
        // status code.
        ObjectGetResult.Builder builder = new ObjectGetResult.Builder(namespace, 
                                                                       bucketName, 
                                                                       objectName);
        int httpStatusCode = response.get__httpStatusCode__();
        builder.statusCode(httpStatusCode);
        // Only 200 and 206 carry an object body worth saving; other codes are handled in the
        // branches below.
        if (httpStatusCode == HttpURLConnection.HTTP_OK || 
            httpStatusCode == HttpURLConnection.HTTP_PARTIAL) {
            // The stream is closed by try-with-resources on every path, including the size-limit
            // throw.
            try (InputStream is = response.getInputStream()) {
                if (is == null) {
                    throw new IOException(Messages.getString("OBJECTSTORAGE_ERROR_GET_CONTENT_NULL"));
                }
                // A file path takes priority over memory storage, and REPLACE_EXISTING matches the
                // overwrite warning given while validating the options.
                if (filePath != null) {
                    Files.copy(is, filePath, StandardCopyOption.REPLACE_EXISTING);
                } else if (storeInMemory) {
                    // The declared Content-Length is checked before reading, so an object larger
                    // than 8 MB is rejected without pulling it into memory. For example, 10485760
                    // bytes exceeds 8388608 and throws.
                    if (response.getContentLength() > MAX_CONTENT_SIZE) {
                        String errSizeMsg = Messages.format(
                            "OBJECTSTORAGE_ERROR_LARGE_FILE", objectName, 
                            bucketName, response.getContentLength().toString(), 
                            String.valueOf(MAX_CONTENT_SIZE));
                        throw new ObjectStorageException(errSizeMsg);
                    }
                    byte[] content = is.readAllBytes();
                    builder.content(content);
                }
            } catch (IOException e) {
                String errMsg = filePath != null
                    ? Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT", 
                                      objectName, bucketName, filePath)
                    : Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT_INMEMORY",
                                      objectName, bucketName);
                // the exception is re-thrown, so the return is not reached
                ObjectStorageUtils.rethrowException(e.getCause(), 
                                                    e.getLocalizedMessage(), 
                                                    errMsg);
                return null;
            }
            // Metadata is copied only after the body was stored, so a failed copy never produces a
            // result that looks complete.
            builder.cacheControl(response.getCacheControl())
                   .contentDisposition(response.getContentDisposition())
                   .contentEncoding(response.getContentEncoding())
                   .contentLanguage(response.getContentLanguage())
                   .contentMD5(response.getContentMd5())
                   .contentType(response.getContentType())
                   .eTag(response.getETag())
                   .filePath(filePath)
                   .opcClientRequestId(response.getOpcClientRequestId())
                   .versionId(response.getVersionId());
            // At most one checksum is recorded, checked in the order SHA-256, SHA-384, then
            // CRC32C.
            if (response.getOpcContentSha256() != null) {
                builder.checksumAlgorithm(ChecksumAlgorithm.SHA256);
                builder.checksumContent(response.getOpcContentSha256());
            } else if (response.getOpcContentSha384() != null) {
                builder.checksumAlgorithm(ChecksumAlgorithm.SHA384);
                builder.checksumContent(response.getOpcContentSha384());
            } else if (response.getOpcContentCrc32c() != null) {
                builder.checksumAlgorithm(ChecksumAlgorithm.CRC32C);
                builder.checksumContent(response.getOpcContentCrc32c());
            }
            if (response.getLastModified() != null) {
                builder.lastModified(response.getLastModified().toInstant());
            }
            if (response.getStorageTier() != null) {
                // This maps the SDK tier to the local enum by constant name; an SDK name with no
                // matching constant makes valueOf throw IllegalArgumentException.
                StorageTier storageTier = StorageTier.valueOf(
                    response.getStorageTier().toString());
                builder.storageTier(storageTier);
            }
        } else if (httpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // if response is NOT_MODIFIED, only
            // populate the etag, request ID, and status code
            builder.eTag(response.getETag())
                   .opcClientRequestId(response.getOpcClientRequestId());
        }  else {
            // emit message about unexpected error
            try (InputStream is = response.getInputStream()) {
                if (is != null) {
                    byte[] content = is.readAllBytes();
                    if (content != null) {
                        OCIUtils.severe("Error Resource: " + new String(content, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        return builder;
    }
    
    static final class Builder 
        extends ObjectDetails.Builder<Builder, ObjectGetResult> {
        
        private byte[] content;
        private Path filePath;
        private Instant lastModified;
        private final String objectName;
        private int statusCode;
        private String versionId;
        
        private Builder(String namespace, String bucketName, String objectName) {
            super(namespace, bucketName);
            this.objectName = objectName;
        }

        /**
         * Creates an instance of the builder class.
         * 
         * @return object get result
         */
        @Override
        public ObjectGetResult build() {
            return new ObjectGetResult(this);
        }
        
        /**
         * Sets the object's content in memory.
         * 
         * @param content byte array of the contents
         * @return builder object
         */
        public Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        /**
         * Sets the file containing the object's content.
         * 
         * @param filePath file path of the output file
         * @return builder object
         */
        public Builder filePath(Path filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Sets the last modified date.
         * 
         * @param lastModified <code>Instant</code> of the last modification as 
         * specified by the server
         * @return builder object
         */
        public Builder lastModified(Instant lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        /**
         * Sets the status code of the request.
         * 
         * @param statusCode HTTP status code
         * @return builder object
         */
        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Sets the version Id.
         * 
         * @param versionId version id string
         * @return builder object
         */
        public Builder versionId(String versionId) {
            this.versionId = versionId;
            return this;
        }
    }
}
