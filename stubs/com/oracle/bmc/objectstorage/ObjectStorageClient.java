// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.ObjectStorageClient: reads, stores,
// lists and deletes the objects of a bucket (/n/{namespace}/b/{bucket}/o/{object}) over the
// signed HTTP calls of BaseSyncClient.
package com.oracle.bmc.objectstorage;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.objectstorage.model.ListObjects;
import com.oracle.bmc.objectstorage.model.StorageTier;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

public class ObjectStorageClient extends BaseSyncClient {

    private ObjectStorageClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("objectstorage", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ObjectStoragePaginators getPaginators() {
        return new ObjectStoragePaginators(this);
    }

    /**
     * Unlike the OCI SDK client, which rejects a blank namespace, bucket or object name before it
     * sends a call, this stub checks none of them in its own code.
     */
    private static String objectPath(String namespace, String bucket, String object) {
        return "/n/" + part(namespace) + "/b/" + part(bucket) + "/o/" + part(object);
    }

    public DeleteObjectResponse deleteObject(DeleteObjectRequest request) {
        Response response = call(Method.DELETE, objectPath(request.getNamespaceName(), request.getBucketName(), request.getObjectName()))
                .query("versionId", request.getVersionId())
                .header("if-match", request.getIfMatch())
                .header("opc-client-request-id", request.getOpcClientRequestId())
                .execute();
        return new DeleteObjectResponse(response.status(), response.header("opc-client-request-id"),
                date(response.header("last-modified")), response.header("version-id"));
    }

    public GetObjectResponse getObject(GetObjectRequest request) {
        Response response = call(Method.GET, objectPath(request.getNamespaceName(), request.getBucketName(), request.getObjectName()))
                .query("httpResponseContentDisposition", request.getHttpResponseContentDisposition())
                .query("httpResponseCacheControl", request.getHttpResponseCacheControl())
                .query("httpResponseContentType", request.getHttpResponseContentType())
                .query("httpResponseContentLanguage", request.getHttpResponseContentLanguage())
                .query("httpResponseContentEncoding", request.getHttpResponseContentEncoding())
                .header("if-match", request.getIfMatch())
                .header("if-none-match", request.getIfNoneMatch())
                .header("opc-client-request-id", request.getOpcClientRequestId())
                .execute();
        String length = response.header("content-length");
        String tier = response.header("storage-tier");
        return new GetObjectResponse(response.status(), response.header("opc-client-request-id"),
                response.header("etag"), length == null ? null : Long.valueOf(length),
                response.header("content-md5"), response.header("content-type"), response.header("content-language"),
                response.header("content-encoding"), response.header("content-disposition"), response.header("cache-control"),
                date(response.header("last-modified")), response.header("version-id"), response.header("opc-content-crc32c"),
                response.header("opc-content-sha256"), response.header("opc-content-sha384"),
                tier == null ? null : StorageTier.create(tier), response.stream());
    }

    public ListObjectsResponse listObjects(ListObjectsRequest request) {
        Response response = call(Method.GET, "/n/" + part(request.getNamespaceName()) + "/b/" + part(request.getBucketName()) + "/o")
                .query("prefix", request.getPrefix())
                .query("start", request.getStart())
                .query("end", request.getEnd())
                .query("limit", request.getLimit())
                .query("fields", request.getFields())
                .header("opc-client-request-id", request.getOpcClientRequestId())
                .execute();
        return new ListObjectsResponse(response.status(), response.json(ListObjects.class));
    }

    public PutObjectResponse putObject(PutObjectRequest request) {
        Response response = call(Method.PUT, objectPath(request.getNamespaceName(), request.getBucketName(), request.getObjectName()))
                .header("if-match", request.getIfMatch())
                .header("if-none-match", request.getIfNoneMatch())
                .header("opc-client-request-id", request.getOpcClientRequestId())
                .header("content-md5", request.getContentMD5())
                .header("content-type", request.getContentType())
                .header("content-language", request.getContentLanguage())
                .header("content-encoding", request.getContentEncoding())
                .header("content-disposition", request.getContentDisposition())
                .header("cache-control", request.getCacheControl())
                .header("opc-checksum-algorithm", request.getOpcChecksumAlgorithm() == null ? null : request.getOpcChecksumAlgorithm().getValue())
                .header("opc-content-crc32c", request.getOpcContentCrc32c())
                .header("opc-content-sha256", request.getOpcContentSha256())
                .header("opc-content-sha384", request.getOpcContentSha384())
                .header("storage-tier", request.getStorageTier() == null ? null : request.getStorageTier().getValue())
                .body(request.getPutObjectBody())
                .execute();
        return new PutObjectResponse(response.status(), response.header("opc-client-request-id"), response.header("etag"),
                date(response.header("last-modified")), response.header("version-id"));
    }

    private static Date date(String header) {
        if (header == null) {
            return null;
        }
        try {
            return Date.from(ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static final class Builder extends RegionalClientBuilder<Builder, ObjectStorageClient> {
        private Builder() {
            super("https://objectstorage.{region}.oraclecloud.com");
        }

        @Override
        public ObjectStorageClient build(AbstractAuthenticationDetailsProvider provider) {
            return new ObjectStorageClient(this, provider);
        }
    }
}
