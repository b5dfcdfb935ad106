/*
 * Wraps a request so that it carries a services scope built for that request, and closing the
 * wrapper tears that scope down. from() builds the scope once and registers it on the request
 * through ServletRequests. It keeps the scope for scope() and close(). Callers own the wrapper and
 * must close it when the request is done, e.g. with try-with-resources.
 */
package oracle.dbtools.url.mapping;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A request served with the scope of services of the URL mapping that mapped it. Closing it closes
 * the scope, releasing what was acquired for the request (such as database connections).
 */
public final class URLMappedRequest extends HttpServletRequestWrapper implements AutoCloseable {

	private final Services scope;

	/**
	 * Private so that a scope is only set through from(), which also registers it on the wrapped
	 * request.
	 */
	private URLMappedRequest(HttpServletRequest request, Services scope) {
		super(request);
		this.scope = scope;
	}

	/**
	 * The request served with the scope the builder makes.
	 */
	public static URLMappedRequest from(ServletRequest request, Services.Builder services) {
		Services scope = services.build();
		// The wrapped request is the one that carries the scope, not the original request that was
		// passed in.
		HttpServletRequest withScope = ServletRequests.getInstance().services(request, scope);
		return new URLMappedRequest(withScope, scope);
	}

	public Services scope() {
		return scope;
	}

	@Override
	public void close() {
		// The scope is closed first, and its instances are read afterwards to find the
		// AutoCloseable resources registered in it.
		scope.close();
		// and what was handed to it to be closed with it, such as the request's pool connections
		for (AutoCloseable resource : scope.instances().select(TypeQualifier.provides(AutoCloseable.class))) {
			Closeables.close(resource);
		}
	}
}
