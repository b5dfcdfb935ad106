/*
 * Builds a 405 answer whose Allow header names the methods a resource accepts. Both constructors
 * lead into the Iterable one, which stores each method name once. service lets the base class
 * answer first and then writes the header from that list.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * 405 Method Not Allowed, answered with an Allow header listing the methods the resource does
 * support.
 */
public class MethodNotAllowedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final List<String> allowedMethods;

	public MethodNotAllowedException(String... allowedMethods) {
		this(java.util.Arrays.asList(allowedMethods));
	}

	public MethodNotAllowedException(Iterable<String> allowedMethods) {
		super(405, USER_ERROR);
		// Duplicates are dropped and first-seen order is kept: (GET, POST, GET) gives the list
		// [GET, POST] and the header value GET, POST.
		this.allowedMethods = new ArrayList<>();
		for (String method : allowedMethods) {
			if (!this.allowedMethods.contains(method)) {
				this.allowedMethods.add(method);
			}
		}
	}

	public Iterable<String> allowedMethods() {
		return allowedMethods;
	}

	@Override
	public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		// The header is set with setHeader after the base call, so it replaces any earlier Allow
		// value; an empty list gives an empty value, since String.join of nothing is the empty
		// string.
		super.service(request, response);
		((HttpServletResponse) response).setHeader(HttpHeader.ALLOW.text(), String.join(", ", allowedMethods));
		return false;
	}
}
