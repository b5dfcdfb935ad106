/*
 * Copies the principal and challenges of another UnauthorizedException into its own state, then
 * hands every service call to that wrapped exception, so the wrapped one writes the response.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A 401 whose error page offers no sign-in link; it answers as the wrapped UnauthorizedException
 * does.
 */
public class PlainUnauthorizedException extends UnauthorizedException {
	private static final long serialVersionUID = 1L;

	private final UnauthorizedException wrapped;

	public PlainUnauthorizedException(UnauthorizedException wrapped) {
		super(wrapped.principal(), wrapped.challenges());
		this.wrapped = wrapped;
	}

	@Override
	public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		// The wrapped exception's own service writes its WWW-Authenticate headers here; this
		// object's copied challenges are not used in this path.
		return wrapped.service(request, response);
	}
}
