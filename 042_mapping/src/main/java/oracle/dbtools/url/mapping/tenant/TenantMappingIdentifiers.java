/*
 * Derives a TenantMappingIdentifier from an incoming request according to configuration. It looks
 * past the server name only when the configuration context is in the REMOTE or OCI state. There, a
 * configured external host mapping header takes precedence, supplying the host plus the value of
 * the resource id header. Otherwise, when the path prefix option is on, the first path segment
 * becomes the key. Every other case, including requests that are not HTTP, uses the request's
 * server name.
 */
package oracle.dbtools.url.mapping.tenant;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.RequestPathSegments;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides public class TenantMappingIdentifiers {

    private final String hostMappingHeader;
    private final Boolean mappingPrefix;
    private final Log log;
    private final boolean isRemote;

    /**
     * Name of the request header whose value becomes the resource id of the identifier; it is read
     * only when a host mapping header is configured.
     */
    public static final String RESOURCE_ID_HEADER = "resource-id-header";

    @Inject
    public TenantMappingIdentifiers(Log log, @Optional @Named("security.externalHostMappingHeader") String hostMappingHeader,
                                    @Optional @Named("security.externalMappingPathPrefix") String hostMappingPrefix,
                                    ConfigurationContext configurationContext) {
        this.hostMappingHeader = hostMappingHeader;
        // parseBoolean gives false for null or any value other than a case-insensitive "true", so
        // an unset option turns path-prefix mapping off.
        this.mappingPrefix = Boolean.parseBoolean(hostMappingPrefix);
        this.log = log;
        this.isRemote = validateRemoteConfigurationContext(configurationContext);

        if (this.hostMappingHeader != null) {
            this.log.finest("TenantMappingIdentifiers using " + this.hostMappingHeader + " for security.externalHostMappingHeader");
        } else if (this.mappingPrefix == true) {
            this.log.finest("TenantMappingIdentifiers using path prefix for security.externalMappingPathPrefix");
        }
    }

    public TenantMappingIdentifier from(ServletRequest request) {
        if (isRemote) {
            if (hostMappingHeader != null && request instanceof HttpServletRequest) {
                String publicHost = ((HttpServletRequest)request).getHeader(this.hostMappingHeader);
                String resourceIdHeader = ((HttpServletRequest)request).getHeader(RESOURCE_ID_HEADER);
                // A missing header does not fall through to the path prefix or the server name; it
                // maps to the fixed placeholder host unknown_tenant, so the lookup is made for
                // that placeholder.
                if (publicHost != null) {
                    this.log.finest("TenantMappingIdentifiers using publicHost:" + publicHost + ", resource-id-header:" +
                            resourceIdHeader + "as the TenantMappingIdentifier value");
                    return TenantMappingIdentifier.ofResource(publicHost, resourceIdHeader);
                } else {
                    this.log.warning("Can not find a value for " + this.hostMappingHeader + " header in the http request." +
                            " Please ensure that the Central Configuration Server returns the correct setting for " +
                            "security.externalHostMappingHeader.");
                    return TenantMappingIdentifier.ofResource("unknown_tenant", resourceIdHeader);
                }
            } else if (this.mappingPrefix == true && request instanceof HttpServletRequest) {
                // The first path segment, as RequestPathSegments reports it, is used as the host
                // key, and is lower-cased by ofHost.
                String poolIdentifier = RequestPathSegments.firstSegment(request);
                if (poolIdentifier != null) {
                    this.log.finest("TenantMappingIdentifiers using " + poolIdentifier + " as the TenantMappingIdentifier value.");
                    return TenantMappingIdentifier.ofHost(poolIdentifier);
                } else {
                    this.log.warning("Can not find a Pool identifier in the URL.");
                    return TenantMappingIdentifier.ofHost("unknown_tenant");
                }
            }
        }
        return TenantMappingIdentifier.ofHost(request.getServerName());
    }

    private Boolean validateRemoteConfigurationContext(ConfigurationContext configurationContext) {
        // A null context counts as not remote, so neither the header nor the path prefix rule
        // applies.
        if (configurationContext != null) {
            return (configurationContext.state().equals(ConfigurationContext.ConfigurationState.REMOTE) ||
                    configurationContext.state().equals(ConfigurationContext.ConfigurationState.OCI));
        }
        return false;
    }

}
