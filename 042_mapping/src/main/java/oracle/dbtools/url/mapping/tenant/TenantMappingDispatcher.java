/*
 * Serves a request through a mapping. On a runtime failure that the mapping calls stale, it asks
 * the refresher for a new mapping and serves through that once. Checked exceptions from the filter
 * are not caught, so they never cause a retry.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Serves a request through a tenant mapping. When that fails in a way that shows the mapping to be
 * stale, the mapping is refreshed and the request is served once more through the refreshed one.
 */
public class TenantMappingDispatcher<T extends TenantMapping> {

	/**
	 * Reloads a stale mapping.
	 */
	@FunctionalInterface
	public interface Refresher<T> {
		Optional<T> refresh(HttpServletRequest request, T existing) throws IOException;
	}

	private final Log log;
	private final Refresher<T> refresher;

	public TenantMappingDispatcher(Log log, Refresher<T> refresher) {
		this.log = log;
		this.refresher = refresher;
	}

	/**
	 * Passes the request through the mapping, retrying once with a refreshed mapping when the
	 * mapping turns out to be stale. Without a mapping the request goes on down the chain as it
	 * is, to what the node serves itself.
	 */
	public void dispatch(T mapping, HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (mapping == null) {
			chain.doFilter(request, response);
			return;
		}
		try {
			mapping.doFilter(request, response, chain);
		} catch (RuntimeException e) {
			// A retry is only possible while nothing of the response has been sent; once the
			// response is committed, the failure is rethrown as it is.
			if (!mapping.isStale(e) || response.isCommitted()) {
				throw e;
			}
			Optional<T> refreshed = refresher.refresh(request, mapping);
			// No new mapping, or the same instance back, means a retry would meet the same
			// failure, so the original exception is rethrown.
			if (!refreshed.isPresent() || refreshed.get() == mapping) {
				throw e;
			}
			log.fine("Retrying request with refreshed tenant mapping: " + refreshed.get() + " after: " + e);
			// A failure here propagates in place of the first one; there is no further retry.
			refreshed.get().doFilter(request, response, chain);
		}
	}
}
