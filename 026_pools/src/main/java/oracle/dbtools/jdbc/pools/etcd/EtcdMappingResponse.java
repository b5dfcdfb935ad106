/*
 * Pairs a decoded etcd mapping with the entity version read from the same key, so a locator can
 * version the configuration it builds from the mapping.
 */
package oracle.dbtools.jdbc.pools.etcd;

import oracle.dbtools.common.headers.HttpEntityVersion;

class EtcdMappingResponse {
    private final EtcdMapping etcdMapping;
    private final HttpEntityVersion httpEntityVersion;

    public EtcdMappingResponse(EtcdMapping etcdMapping, HttpEntityVersion httpEntityVersion) {
        this.etcdMapping = etcdMapping;
        this.httpEntityVersion = httpEntityVersion;
    }

    public EtcdMapping getEtcdMapping() {
        return etcdMapping;
    }

    public HttpEntityVersion getHttpEntityVersion() {
        return httpEntityVersion;
    }
}
