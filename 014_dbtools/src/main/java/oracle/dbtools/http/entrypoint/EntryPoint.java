/*
 * Serves every incoming request. It checks the trailing slash on the context path, then runs each
 * RequestLifecycle startup from the application scope. It then builds a per-request bootstrap
 * service scope and passes the request through Filters, whose last stage is FilteredServlet: that
 * stage looks up a Dispatcher from the request's scope and hands the request to it. Teardown sits
 * in finally, so it runs even if bootstrapping or filtering throws. A failure during startup or
 * the slash check skips teardown, since both run before the try.
 */
package oracle.dbtools.http.entrypoint;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.app.RequestLifecycle;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.filters.Filters;
import oracle.dbtools.http.forwarding.TrailingSlashes;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;

@Provides
public class EntryPoint  {

	@Inject
	EntryPoint(TrailingSlashes trailingSlashes, Iterable<DependencyInjectionModule> modules) {
		this.trailingSlashes = trailingSlashes;
		this.requests = ServletRequests.getInstance();
		this.modules = modules;
	}
	
	public void service(EntryPointContext context, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The slash check comes before startup, so a failure here triggers no lifecycle callbacks.
		trailingSlashes.checkTrailingSlashOnContextPath(request);
		Services applicationScope = requests.services(request);
		
		requestStartup(applicationScope);
		try {
			HttpServletRequest bootstrapped = bootstrapRequest(context, request, applicationScope);
			// try-with-resources closes the bootstrap scope after filtering and before lifecycle
			// teardown.
			try(Services bootstrappedScope = requests.services(bootstrapped)) {
				Filters filters = bootstrappedScope.acquire(Filters.class);
				filters.filter(new FilteredServlet(context.servletConfig(), requests), bootstrapped, response);
			}
		} finally {
			requestTeardown(applicationScope);
		}
	}


	/**
	 * Extends the application scope and lets the context, then each module in turn, add
	 * request-specific bindings. It builds the result as the "requestBootstrap" scope and returns
	 * the request bound to that scope.
	 */
	private HttpServletRequest bootstrapRequest(EntryPointContext context, HttpServletRequest request, Services applicationScope) {
		Services.Builder bootstrapScope = applicationScope.extend();
		context.inject(bootstrapScope);
		for(DependencyInjectionModule module : modules)
			module.configureRequestScope(request, bootstrapScope);
		Services bootstrappedScope = bootstrapScope.build("requestBootstrap");
		return requests.services(request, bootstrappedScope);
	}

	private void requestStartup(Services applicationScope) {
		// Teardown uses the same qualifier and flag, so it acquires its lifecycle providers the
		// same way startup does.
		for(RequestLifecycle perRequest : applicationScope.acquireAll(PROVIDES_REQUEST_LIFECYCLE, true)) {
			perRequest.requestStartup();
		}
	}

	private void requestTeardown(Services applicationScope) {
		for(RequestLifecycle perRequest : applicationScope.acquireAll(PROVIDES_REQUEST_LIFECYCLE, true)) {
			perRequest.requestTeardown();
		}
	}

	private static final TypeQualifier<RequestLifecycle> PROVIDES_REQUEST_LIFECYCLE = TypeQualifier.provides(RequestLifecycle.class);
	
	private final Iterable<DependencyInjectionModule> modules;
	private final ServletRequests requests;
	private final TrailingSlashes trailingSlashes;
	
	private static final class FilteredServlet implements Servlet {

		FilteredServlet(ServletConfig config, ServletRequests requests) {
			this.config = config;
			this.requests = requests;
		}
		
		@Override
		public void destroy() {
		}

		@Override
		public ServletConfig getServletConfig() {
			return config;
		}

		@Override
		public String getServletInfo() {
			return getClass().getName();
		}

		@Override
		public void init(ServletConfig config) throws ServletException {
		}

		@Override
		public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
			HttpServletRequest filteredRequest = (HttpServletRequest) req;
			HttpServletResponse filteredResponse = (HttpServletResponse) res;
			// The scope is read from the request as the filters passed it on, and the Dispatcher
			// is acquired from that scope.
			Services requestScope = requests.services(filteredRequest);
			Dispatcher dispatcher = requestScope.acquire(Dispatcher.class);
			dispatcher.dispatch(getServletConfig(), filteredRequest, filteredResponse);
		}

		private final ServletConfig config;
		private final ServletRequests requests;
	}
}
