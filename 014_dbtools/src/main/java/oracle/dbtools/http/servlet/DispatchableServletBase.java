package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import oracle.dbtools.dispatch.DispatchScore;

/**
 * A dispatchable servlet served like any HTTP servlet: by method, through {@code doGet},
 * {@code doPost} and so on.
 */
public abstract class DispatchableServletBase extends HttpServlet implements DispatchableServlet {
	private static final long serialVersionUID = 1L;

	private final transient DispatchableServletDependencies deps;

	protected DispatchableServletBase(final DispatchableServletDependencies deps) {
		this.deps = deps;
	}

	protected DispatchableServletDependencies dependencies() {
		return deps;
	}

	@Override
	public void service(final DispatchScore score, final ServletRequest request, final ServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}
}
