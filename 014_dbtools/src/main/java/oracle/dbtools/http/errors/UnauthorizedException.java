/*
 * Holds the authentication challenges of a 401 and, when served, lets the base class answer before
 * adding one WWW-Authenticate header per challenge. The principal, when known, and the challenges
 * are transient fields, so they are not serialized with the exception.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * 401 Unauthorized, answered with a WWW-Authenticate header for each authentication challenge.
 */
public class UnauthorizedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final transient Principal principal;
	private final transient AuthenticationChallenge[] challenges;

	public UnauthorizedException(Throwable cause, AuthenticationChallenge[] challenges) {
		super(401, AUDIT, cause);
		this.principal = null;
		// A null array becomes an empty one, so service loops without a null check and sends no
		// challenge header in that case. The cause-only constructor never records a principal.
		this.challenges = challenges == null ? new AuthenticationChallenge[0] : challenges;
	}

	public UnauthorizedException(Principal principal, AuthenticationChallenge[] challenges, Reason... reasons) {
		super(401, AUDIT, reasons);
		this.principal = principal;
		this.challenges = challenges == null ? new AuthenticationChallenge[0] : challenges;
	}

	public AuthenticationChallenge[] challenges() {
		return challenges;
	}

	public Principal principal() {
		return principal;
	}

	@Override
	public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		super.service(request, response);
		HttpServletResponse resp = (HttpServletResponse) response;
		for (AuthenticationChallenge challenge : challenges) {
			// addHeader is used rather than setHeader, so two challenges give two separate
			// WWW-Authenticate headers instead of the last one replacing the first.
			resp.addHeader(HttpHeader.WWW_AUTHENTICATE.text(), challenge.toString());
		}
		return false;
	}
}
