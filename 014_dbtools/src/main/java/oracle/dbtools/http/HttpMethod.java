/*
 * Maps method names to constants without regard to case, and classifies methods as reading state
 * or carrying a body. The String overloads go through from(), so an unknown name becomes null and
 * answers false.
 */
package oracle.dbtools.http;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request methods.
 */
public enum HttpMethod {
	CONNECT, DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT, TRACE;

	/**
	 * @return the method name as sent on the wire, e.g. "GET"
	 */
	public String method() {
		return name();
	}

	/**
	 * True when the method name equals this method, ignoring case.
	 */
	public boolean equals(String method) {
		// This overloads equals(Object) rather than overriding it, and a null name gives false.
		return method != null && name().equalsIgnoreCase(method);
	}

	/**
	 * True if a request with this method carries a body.
	 */
	public static boolean hasBody(HttpMethod method) {
		return method == POST || method == PUT || method == PATCH;
	}

	/**
	 * True for the safe methods that only read state: GET, HEAD and OPTIONS.
	 */
	public static boolean isRead(HttpMethod method) {
		return method == GET || method == HEAD || method == OPTIONS;
	}

	public static boolean isRead(String method) {
		// An unknown or null name becomes null, which isRead rejects.
		return isRead(from(method));
	}

	/**
	 * The method of the request, or null if it is not a known method.
	 */
	public static HttpMethod method(HttpServletRequest request) {
		return from(request.getMethod());
	}

	/**
	 * The method with the given name, ignoring case, or null if there is none.
	 */
	public static HttpMethod from(String method) {
		if (method != null) {
			for (HttpMethod m : values()) {
				if (m.equals(method)) {
					return m;
				}
			}
		}
		return null;
	}
}
