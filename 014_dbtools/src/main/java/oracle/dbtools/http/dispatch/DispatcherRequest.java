/*
 * Cache key describing the shape of a request: tenant mapping identifier, context path, HTTP
 * method and path. The locator and request are carried along for the cache loader but take no part
 * in equals or hashCode, so distinct requests of the same shape share one cache entry.
 */
package oracle.dbtools.http.dispatch;

import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.InstanceLocator;

public class DispatcherRequest {
    final InstanceLocator locator;
    final String path;
    final String method;
    final ServletRequest request;
    final String targetTenantMappingIdentifier;
    final String contextPath;

    /**
     * For a non-HTTP request, method, tenant identifier and context path stay null, so such keys
     * differ only by path.
     */
    private DispatcherRequest(final InstanceLocator locator, final ServletRequest request) {
        this.locator = locator;
        this.request = request;
        final UriRequest uri = UriRequest.uriRequest(request);
        this.path = uri.getPathInfo();
        if (request instanceof HttpServletRequest) {
            final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            this.method = httpServletRequest.getMethod();
            // The tenant identifier comes from a request attribute; when absent it is null and
            // compared as such.
            this.targetTenantMappingIdentifier = (String) httpServletRequest.getAttribute(TARGET_TENANT_MAPPING_IDENTIFIER);
            this.contextPath = uri.getContextPath();
        } else {
            this.method = null;
            this.targetTenantMappingIdentifier = null;
            this.contextPath = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DispatcherRequest other = (DispatcherRequest) obj;
        if (!Objects.equals(targetTenantMappingIdentifier, other.targetTenantMappingIdentifier)) return false;
        if (!Objects.equals(contextPath, other.contextPath)) return false;
        if (!Objects.equals(method, other.method)) return false;
        return Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys hash alike.
        return Objects.hash(targetTenantMappingIdentifier, path, method, contextPath);
    }

    @Override
    public String toString() {
        return "DispatcherRequest [method=" + method + " target=" + targetTenantMappingIdentifier + " path=" + path + " context-path=" + contextPath + "]";
    }


    /**
     * build is package-private, so keys can only be made within this package.
     */
    public static Builder builder(final InstanceLocator locator, final ServletRequest request) {
        return new Builder( locator, request);
    }

    public static class Builder {
        private final InstanceLocator locator;
        private final ServletRequest request;

        Builder(final InstanceLocator locator, final ServletRequest request) {
            this.locator = locator;
            this.request = request;
        }

        DispatcherRequest build() {
            return new DispatcherRequest(locator, request);
        }
    }

    /**
     * Attribute names are this class's name with a suffix appended directly, with no separator.
     */
    public static final String TARGET_TENANT_MAPPING_IDENTIFIER = DispatcherRequest.class.getName() + "TenantMappingIdentifier";
    public final static String MAPPED_SCHEMA_ALIAS = DispatcherRequest.class.getName() + "MappedSchemaAlias";
}
