/*
 * Carries a 301 redirect target and, when served, lets the base class answer before setting the
 * Location header to that target. The location is stored as given and can also be read through
 * location().
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * 301 Moved Permanently to the given location.
 */
public class MovedPermanentlyException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final String location;

	public MovedPermanentlyException(String location) {
		super(301, REDIRECT);
		this.location = location;
	}

	public String location() {
		return location;
	}

	@Override
	public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		// setHeader runs after the base call, so the target replaces any Location value set
		// earlier on this response.
		super.service(request, response);
		((HttpServletResponse) response).setHeader(HttpHeader.LOCATION.text(), location);
		return false;
	}
}
