/*
 * Defines the keys used to look up tenant mappings: a host-based identifier and a variant that
 * also carries a resource id. The factories lower-case the host, so keys differ only by host
 * content and not by its case. The static accessors read the host or resource id without exposing
 * the private subclasses. Subclasses must supply value equality and hashing, because identifiers
 * serve as lookup keys.
 */
package oracle.dbtools.url.mapping.tenant;

import java.util.Objects;

import oracle.dbtools.url.mapping.RequestMapper;

public abstract class TenantMappingIdentifier {

    protected TenantMappingIdentifier() {
    }

    @Override public abstract boolean equals( Object obj );

    @Override public abstract int hashCode();

    public abstract RequestMapper modify( RequestMapper existing );

    @Override public abstract String toString();

    /**
     * ResourceIdentifier extends HostIdentifier, so this also returns the host of a resource
     * identifier.
     */
    public static String host(TenantMappingIdentifier id) {
        if (id instanceof HostIdentifier) {
            return ((HostIdentifier)id).host;
        } else {
            return null;
        }
    }

    /**
     * For example, ofHost("Pool1") and ofHost("pool1") give equal identifiers whose host is pool1.
     */
    public static TenantMappingIdentifier ofHost( String host ) {
        Objects.requireNonNull(host);
        return new HostIdentifier(host.toLowerCase());
    }

    /**
     * Only the host must be non-null; a null resourceId is accepted.
     */
    public static TenantMappingIdentifier ofResource( String host, String resourceId ) {
        Objects.requireNonNull(host);
        return new ResourceIdentifier(host.toLowerCase(), resourceId);
    }

    public static String resourceId(TenantMappingIdentifier id) {
        if (id instanceof ResourceIdentifier) {
            return ((ResourceIdentifier)id).resourceIdentifier;
        } else {
            return null;
        }
    }

    private static class HostIdentifier extends TenantMappingIdentifier {

        private final String host;

        HostIdentifier( String host ) {
            this.host = host;
        }

        @Override public boolean equals( Object obj ) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof HostIdentifier)) {
                return false;
            } else {
                HostIdentifier other = (HostIdentifier) obj;
                return Objects.equals(host, other.host);
            }
        }

        @Override public int hashCode() {
            return Objects.hash(host);
        }

        /**
         * Builds a mapper from the existing one with its host set to this identifier's lower-cased
         * host.
         */
        @Override public RequestMapper modify( RequestMapper existing ) {
            return existing.modify().host(host).build();
        }

        @Override public String toString() {
            return host;
        }

    }

    /**
     * Inherits equals, hashCode, toString and modify from HostIdentifier.
     */
    private static class ResourceIdentifier extends HostIdentifier {

        private final String resourceIdentifier;

        ResourceIdentifier( String host, String resourceIdentifier ) {
            super(host);
            this.resourceIdentifier = resourceIdentifier;
        }

    }

}
