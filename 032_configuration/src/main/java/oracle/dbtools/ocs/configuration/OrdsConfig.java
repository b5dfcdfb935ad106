/*
 * Root holder bundling one GlobalConfig, a list of PoolConfig entries and an etag string, each
 * stored and returned by reference.
 */
package oracle.dbtools.ocs.configuration;

import java.util.List;

public class OrdsConfig implements OCIConfig {

    private GlobalConfig global;
    private List<PoolConfig> pools;
    private String etag;

    /**
     * Leaves global, pools and etag null until their setters run.
     */
    public OrdsConfig() {

    }

    public GlobalConfig getGlobal() {
        return global;
    }

    public void setGlobal(GlobalConfig global) {
        this.global = global;
    }

    public List<PoolConfig> getPools() {
        return pools;
    }

    public void setPools(List<PoolConfig> pools) {
        this.pools = pools;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
