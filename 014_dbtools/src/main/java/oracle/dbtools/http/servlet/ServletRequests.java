/*
 * Stores the Services scope of a request as a request attribute and reads it back. The reading
 * method fails with IllegalStateException when no scope was set. The writing method builds a
 * modified request through HttpRequests that carries the scope. When the scope is also an
 * InstanceLocator, it carries the same object under the locator attribute as well.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.di.InstanceLocator;

/**
 * Gives each request the scope of services it is served with.
 */
public class ServletRequests {

	/**
	 * One shared instance; the class keeps no state, so every caller can use it.
	 */
	private static final ServletRequests INSTANCE = new ServletRequests();

	public static ServletRequests getInstance() {
		return INSTANCE;
	}

	/**
	 * The services scope of the request.
	 *
	 * @throws IllegalStateException if the request has none
	 */
	public Services services(final ServletRequest request) {
		// Reads only the services attribute; the instance locator attribute is never consulted
		// here.
		final Services services = (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
		if (services == null) {
			throw new IllegalStateException("The request has no services scope: " + request);
		}
		return services;
	}

	/**
	 * A copy of the request served with the given scope of services.
	 */
	public HttpServletRequest services(final ServletRequest request, final Services services) {
		final HttpServletRequestBuilder builder = HttpRequests.getInstance().modify(request)
				.addAttribute(Services.SERVICES_ATTRIBUTE, services);
		// Both attributes then hold the same object, so lookups by either name agree.
		if (services instanceof InstanceLocator) {
			builder.addAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE, services);
		}
		return builder.build();
	}
}
