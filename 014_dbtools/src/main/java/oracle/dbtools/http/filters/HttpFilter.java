/*
 * Adapts the generic Filter contract to HTTP. The generic doFilter casts both arguments and calls
 * the abstract HTTP form that subclasses implement, while init and destroy do nothing.
 * requestScope fetches the request's services from the ServletRequests singleton.
 */
package oracle.dbtools.http.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.servlet.ServletRequests;

/**
 * A filter of HTTP requests.
 */
public abstract class HttpFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// A request or response that is not the HTTP type fails here with a ClassCastException.
		doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}

	protected abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	@Override
	public void destroy() {
	}

	/**
	 * The services scope the request is served with.
	 */
	protected Services requestScope(ServletRequest request) {
		return ServletRequests.getInstance().services(request);
	}

	@Override
	public String toString() {
		// Gives the simple class name, which is what Filters prints when it lists its filters.
		return getClass().getSimpleName();
	}
}
