/*
 * Resolves, for each request, the tenant mapping or node mapping that serves it and then passes
 * the request on. It derives an identifier through TenantMappings, records the identifier's host
 * as a request attribute, and looks the mapping up inside a tracing span and the URL-mapping
 * timer. On success it tags the request with the tenant and hands it to a shared
 * TenantMappingDispatcher that can refresh mappings through TenantMappings.refresh. Without a
 * tenant mapping it falls back to the node mapping's own filter, and with neither it throws a
 * not-found exception.
 */
package oracle.dbtools.url.mapping.tenant;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Scope;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.logging.RequestLogContext;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoints;
import oracle.dbtools.common.tracing.OrdsTracer;
import oracle.dbtools.http.dispatch.DispatcherRequest;
import oracle.dbtools.http.errors.RequestTracingContext;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.node.NodeURLMapper;

/**
 * A Filter that resolves mapping information for every request, then directs the
 * request to pass through a dispatcher chain which will eventually pass the
 * request to the appropriate next step in the applicable chain.
 */
@Priority(ring = 1, value = Integer.MAX_VALUE)
@Provides
public class TenantMappingFilter extends HttpFilter implements Filter {

    private final TenantMappingDispatcher<TenantMapping> dispatcher;
    private final TenantMappings mappings;
    private final NodeURLMapper node;

    @Inject
    TenantMappingFilter( Log log, NodeURLMapper node, TenantMappings mappings ) {
        this.node = node;
        this.mappings = mappings;
        // One dispatcher is created here and shared by all requests; it gets mappings::refresh so
        // it can ask for a fresh mapping while dispatching.
        dispatcher = new TenantMappingDispatcher<>(log, mappings::refresh);
    }

    protected void doFilter( HttpServletRequest request, HttpServletResponse response, FilterChain chain ) throws IOException, ServletException {

        TenantMappingIdentifier id = mappings.id(request);
        // host() returns null for identifiers that are not host based, in which case the attribute
        // is set to null.
        request.setAttribute(DispatcherRequest.TARGET_TENANT_MAPPING_IDENTIFIER, TenantMappingIdentifier.host(id));

        Optional<TenantMapping> mapping = Optional.empty();
        Optional<URLMapping> nodeMapping = Optional.empty();
        // Timer and span start before the lookups so they cover all of them, and the finally block
        // closes both even when a lookup throws.
        ExecutionTiming timing = timing(request);
        Span span = OrdsTracer.tracer().spanBuilder("url-mapping").startSpan();
        try (Scope scope = span.makeCurrent()) {
            // Lookup order: cached tenant mapping first (in a local configuration any mapping,
            // see TenantMappings.mapping), then node mapping, and only after both miss the slower
            // loader. A node mapping therefore takes precedence over loading an uncached tenant.
            mapping = mappings.mapping(id, false);
            if (!mapping.isPresent()) {
                // A null node mapper and a null mapper result both give an empty Optional.
                nodeMapping = Optional.ofNullable(node == null ? null : node.map(request));
                if (!nodeMapping.isPresent()) {
                    mapping = mappings.mapping(id, true);
                }
            }
        } catch (IOException e) {
            // Loader IOExceptions are translated after being recorded on the span: those flagged
            // as remote server errors become RemoteTenantMappingException, and every other
            // IOException becomes TenantMappingUnavailableException.
            OrdsTracer.recordSpanError(span, e);
            if (e instanceof TenantMapping.Loader.ExceptionTrait && ((TenantMapping.Loader.ExceptionTrait)e).isRemoteServerError()) {
                throw RemoteTenantMappingException.from(e);
            } else {
                throw TenantMappingUnavailableException.from(e);
            }
        } catch (Throwable t) {
            // Any other failure is recorded on the span and rethrown unchanged.
            OrdsTracer.recordSpanError(span, t);
            throw t;
        } finally {
            span.end();
            timing.stop();
        }

        // A tenant mapping from either lookup wins; the node mapping is used only when both tenant
        // lookups came back empty.
        if (mapping.isPresent()) {
            TenantMapping tenantMapping = mapping.get();
            injectTenantIdentifier(request, tenantMapping);
            dispatcher.dispatch(tenantMapping, request, response, chain);
        } else {
            if (!nodeMapping.isPresent()) {
                throw new TenantMappingNotFoundException(id.toString());
            } else {
                nodeMapping.get().doFilter(request, response, chain);
            }
        }

    }
    
    /**
     * Stores the tenant on the request's tracing context and in the log context under the key
     * tenant, so later tracing and log lines carry it; a mapping without a tenant leaves both
     * untouched.
     */
    private void injectTenantIdentifier(HttpServletRequest request, TenantMapping mapping) {
        Optional<TenantIdentifier> tenant = mapping.tenant();
        if (tenant.isPresent()) {
            ServletRequests.getInstance().services(request)
                    .acquire(RequestTracingContext.class)
                    .tenant(tenant.get());
            RequestLogContext.setAttribute("tenant", tenant.get().toString());
        }
    }

    /**
     * Starts the URL_MAPPING timer taken from the request's ExecutionTimers; the caller must stop
     * it.
     */
    private ExecutionTiming timing( HttpServletRequest request ) {
        return ServletRequests.getInstance().services(request).acquire(ExecutionTimers.class).timer(TimingPoints.URL_MAPPING).start();
    }

}
