/*
 * Wraps the OCI SDK object storage client to delete, download, list and upload objects in a
 * bucket. Each public operation copies the fields of an options object onto an SDK request builder
 * and sends the request through the one ObjectStorageClient built in the constructor. The SDK
 * response becomes a result object, which also carries the namespace, bucket or object name taken
 * from the options. A BmcException is caught and handed to ObjectStorageUtils.rethrowException
 * with a localized message naming the object and bucket. Instances are created only through the
 * nested Builder, which carries the authentication provider and client settings to OCIClient.
 */
package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.ObjectStoragePaginators;
import com.oracle.bmc.objectstorage.model.ChecksumAlgorithm;
import com.oracle.bmc.objectstorage.model.ObjectSummary;
import com.oracle.bmc.objectstorage.model.StorageTier;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIClient;
import oracle.dbtools.core.oci.OCIUtils;

public class OCIObjectStorageClient extends OCIClient {
    /**
     * SDK client created once per instance, set only in the constructor and shared by every
     * operation.
     */
    private final ObjectStorageClient client;

    private OCIObjectStorageClient(Builder builder) {
        super(builder);
        ObjectStorageClient.Builder objStorageBuilder = ObjectStorageClient.builder();
        // The SDK builder must receive the inherited client settings before build, because build
        // fixes them into the client; the cast presents it as the RegionalClientBuilder type that
        // configureClient takes.
        configureClient((RegionalClientBuilder) objStorageBuilder);
        // The wrapper's AuthenticationProvider is unwrapped to the SDK provider that signs each
        // request.
        client = objStorageBuilder.build(getAuthenticationProvider().getAuthenticationProvider());
    }

    public ObjectDeleteResult deleteObject(ObjectDeleteOptions options) {
        DeleteObjectRequest.Builder deleteBuilder = DeleteObjectRequest.builder();
        deleteBuilder.namespaceName(options.getNamespace()).bucketName(options.getBucketName())
                .objectName(options.getObjectName());

        // With an ETag set, the delete is conditional on the object still matching it; a version
        // id targets one object version.
        deleteBuilder.ifMatch(options.getETag()).opcClientRequestId(options.getOpcClientRequestId())
                .versionId(options.getVersionId());

        try {
            DeleteObjectRequest request = deleteBuilder.build();
            DeleteObjectResponse response = client.deleteObject(request);
            ObjectDeleteResult result = ObjectDeleteResult
                    .builder(response, options.getNamespace(), options.getBucketName(), options.getObjectName()).build();
            return result;
        } catch (BmcException be) {
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_DELETE_OBJECT", options.getObjectName(), options.getBucketName());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg, be.getStatusCode());
            return null;
        }
    }

    public ObjectGetResult getObject(ObjectGetOptions options) {
        GetObjectRequest.Builder getBuilder = GetObjectRequest.builder();
        getBuilder.namespaceName(options.getNamespace()).bucketName(options.getBucketName()).objectName(options.getObjectName());

        // The httpResponse overrides ask the service to send these header values back instead of
        // the stored ones. ifNoneMatch with a known ETag lets an unchanged object's read be
        // skipped.
        getBuilder.httpResponseCacheControl(options.getOverrideCacheControl())
                .httpResponseContentDisposition(options.getOverrideContentDisposition())
                .httpResponseContentEncoding(options.getOverrideContentEncoding())
                .httpResponseContentLanguage(options.getOverrideContentLanguage())
                .httpResponseContentType(options.getOverrideContentType())
                .ifMatch(options.getETag())
                .ifNoneMatch(options.getAvoidEtag()).opcClientRequestId(options.getOpcClientRequestId());

        try {
            GetObjectRequest request = getBuilder.build();
            GetObjectResponse response = client.getObject(request);
            // The file path and storeInMemory flag are handed to ObjectGetResult along with the
            // response, so the response body is handled there rather than in this method.
            ObjectGetResult result = ObjectGetResult
                    .builder(response, options.getNamespace(), options.getBucketName(), options.getObjectName(), options.getFilePath(), options.storeInMemory()).build();

            return result;
        } catch (BmcException be) {
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT", options.getObjectName(), options.getBucketName(), options.getFilePath());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg, be.getStatusCode());
            return null;
        }
    }

    public List<ObjectSummaryResult> listObjects(ObjectListOptions options) {
        ListObjectsRequest.Builder listBuilder = ListObjectsRequest.builder();
        listBuilder.namespaceName(options.getNamespace()).bucketName(options.getBucketName());

        listBuilder.prefix(options.getPrefix()).start(options.getStart()).end(options.getEnd())
                .opcClientRequestId(options.getOpcClientRequestId());

        // Spaces are stripped, so a list typed as "name, size" is sent as "name,size".
        if (options.getFields() != null) {
            String fields = options.getFields().replace(" ", "");
            listBuilder.fields(fields);
        }

        // A null, zero or negative limit is not sent, leaving the page size to the service.
        if (options.getLimit() != null && options.getLimit() >= 1) {
            listBuilder.limit(options.getLimit());
        }
        // Pairs each summary with the HTTP status of the page that returned it. Being a HashMap,
        // it drops a summary equal to one already stored and keeps no order; the sort below
        // supplies the order.
        Map<ObjectSummary, Integer> objSummaryStatus = new HashMap<>();

        ListObjectsRequest request = listBuilder.build();
        try {
            // With allObjects, the paginator keeps requesting pages until the listing ends, so the
            // whole bucket range is read. Otherwise only the single page allowed by prefix, start,
            // end and limit is returned.
            if (options.allObjects()) {
                ObjectStoragePaginators paginators = client.getPaginators();
                Iterable<ListObjectsResponse> listObjsResponseIt = paginators.listObjectsResponseIterator(request);
                listObjsResponseIt.forEach(listObjsResponse -> {
                    List<ObjectSummary> pageSummaries = listObjsResponse.getListObjects().getObjects();
                    int pageStatusCode = listObjsResponse.get__httpStatusCode__();
                    pageSummaries.forEach(objSummary -> objSummaryStatus.put(objSummary, pageStatusCode));
                });
            } else {
                ListObjectsResponse response = client.listObjects(request);
                int statusCode = response.get__httpStatusCode__();
                List<ObjectSummary> objSummaries = response.getListObjects().getObjects();
                objSummaries.forEach(objSummary -> objSummaryStatus.put(objSummary, statusCode));
            }

        } catch (BmcException be) {
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_LIST_OBJECT", options.getBucketName());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg, be.getStatusCode());
            return null;
        }
        // Each map entry becomes one result carrying its page's status code.
        List<ObjectSummaryResult> results = new ArrayList<>();
        objSummaryStatus.entrySet().forEach(entry -> results.add(ObjectSummaryResult.builder(entry.getKey()).statusCode(entry.getValue()).build()));
       
        // Sorts by lower-cased object name, so "b.txt", "A.txt", "a2" come back as "A.txt", "a2",
        // "b.txt", because '.' sorts before '2'.
        results.sort((ObjectSummaryResult o1, ObjectSummaryResult o2) -> 
            o1.getObjecttName().toLowerCase().compareTo(o2.getObjecttName().toLowerCase()));
        
        return results;
    }

    public ObjectPutResult putObject(ObjectPutOptions options) {
        PutObjectRequest.Builder putBuilder = PutObjectRequest.builder();
        putBuilder.namespaceName(options.getNamespace()).bucketName(options.getBucketName())
                .objectName(options.getObjectName()).contentLength(options.getContentLength())
                .putObjectBody(options.getInputStream());

        putBuilder.cacheControl(options.getCacheControl()).contentDisposition(options.getContentDisposition())
                .contentEncoding(options.getContentEncoding()).contentLanguage(options.getContentLanguage())
                .contentMD5(options.getContentMD5()).contentType(options.getContentType())
                .ifMatch(options.getETag()).opcClientRequestId(options.getOpcClientRequestId());

        // noOverwrite sends If-None-Match: *, so the service rejects the upload when an object of
        // that name already exists.
        String noOverwrite = options.noOverwrite() ? "*" : null;
        putBuilder.ifNoneMatch(noOverwrite);

        // Tier and checksum names arrive as strings and are turned back into SDK enum values with
        // create; null leaves the field unset.
        StorageTier storage = options.getStorageTier() != null ? StorageTier.create(options.getStorageTier()) : null;
        putBuilder.storageTier(storage);

        ChecksumAlgorithm checksumAlgorithm = options.getChecksumAlgorithm() != null
                ? ChecksumAlgorithm.create(options.getChecksumAlgorithm()) : null;
        String checksumContent = options.getChecksumContent();
        // Checksum headers are set only when an algorithm and non-empty content are both given.
        // The content goes to the header matching the algorithm; any other SDK value sets only the
        // algorithm.
        if (checksumAlgorithm != null && !OCIUtils.isEmpty(checksumContent)) {
            putBuilder.opcChecksumAlgorithm(checksumAlgorithm);
            switch (checksumAlgorithm) {
            case Crc32C:
                putBuilder.opcContentCrc32c(checksumContent);
                break;
            case Sha256:
                putBuilder.opcContentSha256(checksumContent);
                break;
            case Sha384:
                putBuilder.opcContentSha384(checksumContent);
                break;
            default:
                break;
            }
        }
        PutObjectRequest request = putBuilder.build();
        try {
            PutObjectResponse response = client.putObject(request);
            // Only the object name from the options is carried into the result along with the
            // response.
            ObjectPutResult result = ObjectPutResult.builder(response, options.getObjectName()).build();

            return result;
        } catch (BmcException be) {
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_PUT_OBJECT", options.getObjectName(), options.getBucketName());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg, be.getStatusCode());
            return null;
        }

    }

    public static Builder builder(AuthenticationProvider provider) {
        return new Builder(provider);
    }

    public static final class Builder extends OCIClient.Builder<Builder, OCIObjectStorageClient> {

        private Builder(AuthenticationProvider provider) {
            super(provider);
        }

        @Override
        public OCIObjectStorageClient build() {
            return new OCIObjectStorageClient(this);
        }

    }
}
