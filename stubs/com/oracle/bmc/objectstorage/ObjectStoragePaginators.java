// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.ObjectStoragePaginators: walks the
// pages of a listing, asking for each next page where the previous one ended.
package com.oracle.bmc.objectstorage;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;

public class ObjectStoragePaginators {
    private final ObjectStorageClient client;

    public ObjectStoragePaginators(ObjectStorageClient client) {
        this.client = client;
    }

    /** @return the answers for each page of the listing, fetched as they are iterated */
    public Iterable<ListObjectsResponse> listObjectsResponseIterator(ListObjectsRequest request) {
        return () -> new Iterator<ListObjectsResponse>() {
            private ListObjectsRequest next = request;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ListObjectsResponse next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                ListObjectsResponse response = client.listObjects(next);
                String start = response.getListObjects() == null ? null : response.getListObjects().getNextStartWith();
                next = start == null ? null : ListObjectsRequest.builder().copy(request).start(start).build();
                return response;
            }
        };
    }
}
