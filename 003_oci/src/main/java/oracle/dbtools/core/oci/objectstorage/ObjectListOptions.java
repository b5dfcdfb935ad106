package oracle.dbtools.core.oci.objectstorage;

import java.util.Set;

import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIUtils;

/**
 * The listing options. See 
 * <a href="https://docs.oracle.com/en-us/iaas/api/#/en/objectstorage/20160918/Object/ListObjects">...</a> 
 * for the defaults associated with the API.
 * <p>
 * For example, 
 * <p>
 * <code>
 * ObjectListOptions options = ObjectListOptions.builder(
 *                                                  &lt;NAMESPACE&gt;, 
 *                                                  &lt;BUCKETNAME&gt;)
 *                                              .fields("timeCreated, size")
 *                                              .limit(&lt;LIMIT&gt;)
 *                                              .prefix(&lt;PREFIX&gt;)
 *                                              .start(&lt;START&gt;)
 *                                              .build();
 * </code>
 */
public class ObjectListOptions {

    private final boolean all;
    private final String bucketName;
    private final String end;
    private final String fields;
    private final Integer limit;
    private final String namespace;
    private final String opcClientRequestId;
    private final String prefix;
    private final String start;
    
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Names are kept lowercase, and the check lowercases the input, so matching is
     * case-insensitive.
     */
    private static final Set<String> ALLOWABLE_FIELDS = Set.of("archivalstate", "etag", "md5", 
                                                               "name", "size", "storagetier", 
                                                               "timecreated", "timemodified");

    /**
     * Validation runs before assignment, so an invalid builder never produces options, and all
     * problems are reported together.
     */
    private ObjectListOptions(Builder builder) {
        validate(builder);
        this.all = builder.all;
        this.bucketName = builder.bucketName;
        this.end = builder.end;
        this.fields = builder.fields;
        this.limit = builder.limit;
        this.namespace = builder.namespace;
        this.opcClientRequestId = builder.opcClientRequestId;
        this.prefix = builder.prefix;
        this.start = builder.start;
    }

    /**
     * Returns whether to list all objects in the bucket.
     * 
     * @return <code>true</code> if all objects will be listed; 
     * otherwise <code>false</code>.
     */
    public boolean allObjects() {
        return this.all;
    }
    
    /**
     * Returns the name of the bucket.
     * 
     * @return bucket name string
     */
    public String getBucketName() {
        return this.bucketName;
    }
    
    /**
     * Returns the end marker.
     * 
     * @return end marker string
     */
    public String getEnd() {
        return this.end;
    }
    
    /**
     * Returns the fields.
     * 
     * @return fields string
     */
    public String getFields() {
        return this.fields;
    }
    
    /**
     * Returns the limit.
     * 
     * @return limit value
     */
    public Integer getLimit() {
        return this.limit;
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
     * Returns the client request ID for tracing.
     * 
     * @return client request ID string
     */
    public String getOpcClientRequestId() {
        return this.opcClientRequestId;
    }
    
    /**
     * Returns the prefix.
     * 
     * @return prefix string
     */
    public String getPrefix() {
        return this.prefix;
    }
    
    /**
     * Returns the start marker.
     * 
     * @return start marker string
     */
    public String getStart() {
        return this.start;
    }
    
    /**
     * Validates the ObjectListOptions.Builder.
     * 
     * @param builder object list options builder
     * @throws ObjectStorageException if some of the parameters are invalid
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
        // A limit of zero or less is rejected; a null limit means none was given.
        if (builder.limit != null && builder.limit <= 0) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_LIMIT_PARAM"))
              .append(NEW_LINE);
        }
        // all is rejected when a positive limit is also set. Because non-positive limits already
        // failed above, this covers every non-null limit.
        if (builder.all && builder.limit != null && builder.limit >= 1) {
            sb.append(Messages.getString("OBJECTSTORAGE_ERROR_ALL_LIMIT_PARAM"))
              .append(NEW_LINE);
        }
        // Empty or null fields are skipped, so no fields at all is valid.
        if (!OCIUtils.isEmpty(builder.fields)) {
            String errMsg = checkFields(builder.fields);
            if (errMsg != null) {
                sb.append(errMsg);
            }
        }
        if (sb.length() > 0) {
            throw new ObjectStorageException(sb.toString());
        }
    }
    
    /**
     * Returns error string if the provide fields are not allowed per API; 
     * otherwise returns <code>null</code>.
     * 
     * @param fields comma separated field string
     * @return error message string; <code>null</code> is OK
     */
    private String checkFields(String fields) {
        if (fields != null) {
            // Entries are trimmed and blank ones ignored. For example, "timeCreated, ,size"
            // passes, while "timeCreated,owner" reports owner.
            String[] strList = fields.split(",");
            StringBuilder sb = new StringBuilder();
            for (String st : strList) {
                String s = st.trim();
                // The error message shows the entry as given, with trimming but not lowercasing.
                if (!OCIUtils.isEmpty(s) && !ALLOWABLE_FIELDS.contains(s.toLowerCase())) {
                    sb.append(Messages.format("OBJECTSTORAGE_ERROR_FIELD", s))
                      .append(NEW_LINE);
                }
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Creates a Builder.
     * 
     * @param namespace Object Storage namespace
     * @param bucketName bucket name
     * @return object list options builder
     */
    public static Builder builder(String namespace, String bucketName) {
        return new Builder(namespace, bucketName);
    }
    
    /**
     * Only namespace and bucket are required at creation. Everything else is optional, and the
     * checks run in build().
     */
    public static final class Builder {
        
        private boolean all;
        private String end;
        private String fields;
        private Integer limit;
        private String opcClientRequestId;
        private String prefix;
        private String start;
        
        private final String bucketName;
        private final String namespace;

        private Builder(String namespace, String bucketName) {
            this.namespace = namespace;
            this.bucketName = bucketName;
        }

        /**
         * Creates an instance of the builder class.
         * 
         * @return object list options
         */
        public ObjectListOptions build() {
            return new ObjectListOptions(this);
        }
        
        /**
         * Whether to list all objects.
         * <p>
         * This should NOT be used with the limit option.
         * 
         * @param all <code>true</code> to print all objects; otherwise 
         * any user provided limit is used
         * @return object list options builder
         */
        public Builder all(boolean all) {
            this.all = all;
            return this;
        }

        /**
         * Sets the end value, which represents the end of listed objects.
         * 
         * @param end end marker string
         * @return object list options builder
         */
        public Builder end(String end) {
            this.end = end;
            return this;
        }
        
        /**
         * Sets the fields parameter, which is a comma delimted fields to 
         * be returned. For a list of identifiers, see 
         * <a href="https://docs.oracle.com/en-us/iaas/api/#/en/objectstorage/20160918/Object/ListObjects">...</a>.
         * 
         * @param fields comma delimted fields
         * @return object list options builder
         */
        public Builder fields(String fields) {
            this.fields = fields;
            return this;
        }

        /**
         * Sets the limit value to the maximum number of objects to return.
         * 
         * @param limit maximum number of objects to return
         * @return object list options builder
         */
        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }
        
        /**
         * Sets the client request ID.
         * 
         * @param opcClientRequestId client request ID
         * @return object list options builder
         */
        public Builder opcClientRequestId(String opcClientRequestId) {
            this.opcClientRequestId = opcClientRequestId;
            return this;
        }
        
        /**
         * Sets the prefix value, which may be used to list objects starting 
         * with the prefix.
         * 
         * @param prefix prefix string
         * @return object list options builder
         */
        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }
        
        /**
         * Sets the start value, which may be used to list objects starting 
         * with the specific object name, but excluding it. Object names are 
         * distributed across partitions using a hash function, and listing is 
         * done partition-by-partition, so the order of listed objects may not 
         * correspond to their lexicographic ordering by object name.
         * 
         * @param start start marker
         * @return object list options builder
         */
        public Builder start(String start) {
            this.start = start;
            return this;
        }
    }
}
