// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.requests.ListObjectsRequest: lists the objects of a bucket, a page at a time.
package com.oracle.bmc.objectstorage.requests;

/**
 * The SDK's request also takes a delimiter and a startAfter name; this stub carries neither.
 */
public final class ListObjectsRequest {
    private String namespaceName;
    private String bucketName;
    private String prefix;
    private String start;
    private String end;
    private Integer limit;
    private String fields;
    private String opcClientRequestId;

    public static Builder builder() {
        return new Builder();
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getFields() {
        return fields;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public static final class Builder {
        private final ListObjectsRequest request = new ListObjectsRequest();

        public Builder namespaceName(String namespaceName) {
            request.namespaceName = namespaceName;
            return this;
        }

        public Builder bucketName(String bucketName) {
            request.bucketName = bucketName;
            return this;
        }

        public Builder prefix(String prefix) {
            request.prefix = prefix;
            return this;
        }

        public Builder start(String start) {
            request.start = start;
            return this;
        }

        public Builder end(String end) {
            request.end = end;
            return this;
        }

        public Builder limit(Integer limit) {
            request.limit = limit;
            return this;
        }

        public Builder fields(String fields) {
            request.fields = fields;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            request.opcClientRequestId = opcClientRequestId;
            return this;
        }

        /** @return a builder holding the values of the request */
        public Builder copy(ListObjectsRequest other) {
            request.namespaceName = other.namespaceName;
            request.bucketName = other.bucketName;
            request.prefix = other.prefix;
            request.start = other.start;
            request.end = other.end;
            request.limit = other.limit;
            request.fields = other.fields;
            request.opcClientRequestId = other.opcClientRequestId;
            return this;
        }

        public ListObjectsRequest build() {
            ListObjectsRequest built = new ListObjectsRequest();
            built.namespaceName = request.namespaceName;
            built.bucketName = request.bucketName;
            built.prefix = request.prefix;
            built.start = request.start;
            built.end = request.end;
            built.limit = request.limit;
            built.fields = request.fields;
            built.opcClientRequestId = request.opcClientRequestId;
            return built;
        }
    }
}
