package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

import java.time.Instant;

/**
 * The results from returning information about a newly created or updated 
 * object.
 */
public class ObjectPutResult {

    /**
     * Every field is copied as is from the builder, with no validation, because these values come
     * from the server response.
     */
    private final String etag;
    private final Instant lastModified;
    private final String objectName;
    private final String opcClientRequestId;
    private final int statusCode;
    private final String versionId;

    private ObjectPutResult(Builder builder) {
        this.etag = builder.etag;
        this.lastModified = builder.lastModified;
        this.objectName = builder.objectName;
        this.opcClientRequestId = builder.opcClientRequestId;
        this.statusCode = builder.statusCode;
        this.versionId = builder.versionId;
    }

    /**
     * Returns the ETag calculated by the server.
     * 
     * @return ETag string
     */
    public String getETag() {
        return this.etag;
    }

    /**
     * Returns the object name of the newly created object.
     * 
     * @return object name string
     */
    public String getObjectName() {
        return this.objectName;
    }
    
    /**
     * Returns the last modified date calculated by the server.
     * 
     * @return last modified date
     */
    public Instant getLastModified() {
        return this.lastModified;
    }
    
    /**
     * Returns the client request ID.
     * 
     * @return client request ID string
     */
    public String getOpcClientRequestId() {
        return this.opcClientRequestId;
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
     * Returns the version ID.
     *  
     * @return version id string
     */
    public String getVersionId() {
        return this.versionId;
    }
    
    /**
     * Creates a Builder for put object result.
     * 
     * @return put object result builder
     */
    static ObjectPutResult.Builder builder() {
        // An empty builder leaves strings null and statusCode 0 until setters are called.
        return new ObjectPutResult.Builder();
    }
    
    /**
     * Creates a Builder from SDK response.
     * 
     * @param response PUT response for the SDK
     * @param name object name
     * @return put object result builder
     */
    static ObjectPutResult.Builder builder(PutObjectResponse response, 
                                           String name) {
        // lastModified is converted only when present, so a missing header gives null instead of a
        // NullPointerException.
        return new ObjectPutResult.Builder().eTag(response.getETag())
                   .lastModified(response.getLastModified() != null 
                                 ? response.getLastModified().toInstant() 
                                 : null)          
                   .objectName(name)
                   .opcClientRequestId(response.getOpcClientRequestId())
                   .statusCode(response.get__httpStatusCode__())
                   .versionId(response.getVersionId());
    }
    
    /**
     * The <code>ObjectPutResult</code> builder.
     */
    static class Builder {
        
        private String etag;
        private String objectName;
        private Instant lastModified;
        private String opcClientRequestId;
        private int statusCode;
        private String versionId;
        
        /**
         * Builds an <code>ObjectPutResult</code> object.
         * 
         * @return put object result
         */
        public ObjectPutResult build() {
            return new ObjectPutResult(this);
        }

        /**
         * Sets the ETag.
         *  
         * @param etag etag
         * @return builder object
         */
        public Builder eTag(String etag) {
            this.etag = etag;
            return this;
        }
        
        /**
         * Sets the new object name.
         *  
         * @param objectName object name
         * @return builder object
         */
        public Builder objectName(String objectName) {
            this.objectName = objectName;
            return this;
        }

        /**
         * Sets the client request ID.
         * 
         * @param opcClientRequestId operation client request ID
         * @return builder object
         */
        public Builder opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return this;
        }

        /**
         * Sets the last modified instant.
         *  
         * @param lastModified last modified date and time
         * @return builder object
         */
        public Builder lastModified(Instant lastModified) {
            this.lastModified = lastModified;
            return this;
        }
        
        /**
         * Sets the HTTP status code for the PUT object operation.
         * 
         * @param statusCode http status code
         * @return builder object
         */
        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }
        
        /**
         * Sets the version ID if the new object has a version.
         * 
         * @param versionId version ID
         * @return builder object
         */
        public Builder versionId(String versionId) {
            this.versionId = versionId;
            return this;
        }
    }
}
