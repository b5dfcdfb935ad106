/*
 * Gives HTTP servlets a dispatchable form: a scored service call ignores the score and goes
 * through the usual HttpServlet method dispatch. It also holds the shared dependencies and finds
 * which authorization constraint a request fails.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A dispatchable servlet served like any HTTP servlet: by method, through {@code doGet},
 * {@code doPost} and so on.
 */
public abstract class DispatchableServletBase extends HttpServlet implements DispatchableServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient because HttpServlet is serializable; a deserialized servlet would have no
	 * dependencies.
	 */
	private final transient DispatchableServletDependencies deps;

	protected DispatchableServletBase(final DispatchableServletDependencies deps) {
		this.deps = deps;
	}

	protected DispatchableServletDependencies dependencies() {
		return deps;
	}

	/**
	 * The constraint the request does not meet: the first such one of its services scope, otherwise
	 * one that requires an authenticated user.
	 */
	protected AuthorizationConstraint getConstraint(final HttpServletRequest request) {
		final Principal principal = request.getUserPrincipal();
		final Object scope = request.getAttribute(Services.SERVICES_ATTRIBUTE);
		if (scope instanceof Services) {
			// Constraints are checked in the order the scope returns them; the first one that
			// rejects the request's principal wins.
			for (final AuthorizationConstraint constraint : ((Services) scope)
					.acquireAll(TypeQualifier.provides(AuthorizationConstraint.class), true)) {
				if (!constraint.authorized(principal)) {
					return constraint;
				}
			}
		}
		// Also returned when there is no services scope or every constraint passes; it accepts any
		// non-null principal.
		return p -> p != null;
	}

	@Override
	public void service(final DispatchScore score, final ServletRequest request, final ServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}
}
