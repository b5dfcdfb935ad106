/*
 * Wraps a servlet so that the dispatcher can score it and serve it. Scoring comes from the
 * dispatch metadata. Serving first checks whether settings disable the servlet and then calls it,
 * and lifecycle calls pass straight through. Errors are offered to the wrapped servlet when it
 * handles its own, and the metadata and the servlet's annotation decide whether node mapping may
 * reach it.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.errors.DisabledException;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;

/**
 * Makes a plain servlet dispatchable through the metadata of its {@code @Dispatches} annotation,
 * and hands its errors to the servlet when it renders its own.
 */
public class DispatchableServletAdaptor implements DispatchableServlet, HasNodeMappingPolicy, ErrorResponseHandler {

	private final DispatchMetaData metadata;
	private final Servlet servlet;
	private final DispatchableServletDependencies deps;

	public DispatchableServletAdaptor(final DispatchMetaData metadata, final Servlet servlet, final DispatchableServletDependencies deps) {
		this.metadata = metadata;
		this.servlet = servlet;
		this.deps = deps;
	}

	public DispatchMetaData metadata() {
		return metadata;
	}

	public Servlet servlet() {
		return servlet;
	}

	@Override
	public DispatchScore canDispatch(final ServletRequest request) {
		return metadata.canDispatch(request);
	}

	/**
	 * A servlet switched off by its {@code @EnabledBy} or {@code @DisabledBy} settings answers
	 * 404.
	 */
	@Override
	public void service(final DispatchScore score, final ServletRequest request, final ServletResponse response)
			throws ServletException, IOException {
		// Only HTTP requests are checked; other request types go straight to the servlet.
		if (request instanceof HttpServletRequest && metadata.isDisabled((HttpServletRequest) request)) {
			deps.log().fine("Dispatch to disabled servlet: " + servlet.getClass().getName() + " refused");
			// Thrown before the servlet sees the request, so a disabled servlet never runs.
			throw new DisabledException();
		}
		servlet.service(request, response);
	}

	@Override
	public void service(final ServletRequest request, final ServletResponse response) throws ServletException, IOException {
		// A plain service call scores the request itself, so it still passes the disabled check
		// above.
		service(canDispatch(request), request, response);
	}

	@Override
	public boolean onError(final HttpServletRequest request, final HttpServletResponse response, final int statusCode,
			final Throwable cause) throws ServletException, IOException {
		// False when the wrapped servlet is not an ErrorResponseHandler, so the caller handles the
		// error.
		return servlet instanceof ErrorResponseHandler
				&& ((ErrorResponseHandler) servlet).onError(request, response, statusCode, cause);
	}

	/**
	 * A servlet that settings switch on or off is not served through a node mapping: that mapping
	 * reads the global settings only, while the pool the request maps to may set them.
	 */
	@Override
	public boolean nodeMappingAllowed() {
		if (!metadata.enabledBy().isEmpty() || !metadata.disabledBy().isEmpty()) {
			return false;
		}
		// Without a NodeMappingSupport annotation, node mapping is allowed; only NOT_ALLOWED
		// forbids it.
		final NodeMappingSupport support = servlet.getClass().getAnnotation(NodeMappingSupport.class);
		return support == null || support.value() != NodeMappingPolicy.NOT_ALLOWED;
	}

	@Override
	public void init(final ServletConfig config) throws ServletException {
		// Lifecycle calls reach the wrapped servlet unchanged, so it is initialized and destroyed
		// just as it would be unwrapped.
		servlet.init(config);
	}

	@Override
	public ServletConfig getServletConfig() {
		return servlet.getServletConfig();
	}

	@Override
	public String getServletInfo() {
		return servlet.getServletInfo();
	}

	@Override
	public void destroy() {
		servlet.destroy();
	}

	@Override
	public String toString() {
		return "DispatchableServletAdaptor [servlet=" + servlet.getClass().getName() + "]";
	}
}
