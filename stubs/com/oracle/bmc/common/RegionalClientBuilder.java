// Stands in for the OCI Java SDK's com.oracle.bmc.common.RegionalClientBuilder: builds a client of
// an OCI service for a region (its endpoint derived from the service's host name) or for an
// explicit endpoint; the system property oci.endpoint points the services at one host instead.
package com.oracle.bmc.common;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;

@SuppressWarnings("rawtypes")
public abstract class RegionalClientBuilder<B extends RegionalClientBuilder, C> {
    public static final String ENDPOINT_PROPERTY = "oci.endpoint";
    /** the service's endpoint, {region} standing for the region id */
    private final String endpointTemplate;
    private String region;
    private String endpoint;
    private ClientConfiguration configuration = ClientConfiguration.builder().build();

    protected RegionalClientBuilder(String endpointTemplate) {
        this.endpointTemplate = endpointTemplate;
    }

    @SuppressWarnings("unchecked")
    public B region(String regionId) {
        this.region = regionId;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B endpoint(String endpoint) {
        this.endpoint = endpoint;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B configuration(ClientConfiguration configuration) {
        this.configuration = configuration;
        return (B) this;
    }

    public abstract C build(AbstractAuthenticationDetailsProvider provider);

    public ClientConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @return the endpoint given, else the one the system property {@value #ENDPOINT_PROPERTY}
     *         names (a stand-in setting that points every service at one host, such as this
     *         machine), else the one of the region given, else the one of the provider's region;
     *         null if none is known
     */
    public String resolveEndpoint(AbstractAuthenticationDetailsProvider provider) {
        if (endpoint != null) {
            return endpoint;
        }
        if (System.getProperty(ENDPOINT_PROPERTY) != null) {
            return System.getProperty(ENDPOINT_PROPERTY);
        }
        String regionId = region;
        // Only a config-file provider lends its region here; the SDK builder takes the region of
        // any provider implementing RegionProvider.
        if (regionId == null && provider instanceof ConfigFileAuthenticationDetailsProvider
                && ((ConfigFileAuthenticationDetailsProvider) provider).getRegion() != null) {
            regionId = ((ConfigFileAuthenticationDetailsProvider) provider).getRegion().getRegionId();
        }
        return regionId == null ? null : endpointTemplate.replace("{region}", Region.fromRegionId(regionId).getRegionId());
    }
}
