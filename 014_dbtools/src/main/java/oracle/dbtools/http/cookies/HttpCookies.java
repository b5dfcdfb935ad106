/*
 * Builds response cookies through HttpResponseCookie and reads request cookies by name; clear uses
 * both.
 */
package oracle.dbtools.http.cookies;

import jakarta.inject.Inject;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads cookies of requests and builds the cookies of responses.
 */
@Provides
public class HttpCookies {

	@Inject
	public HttpCookies() {
	}

	/**
	 * Starts a cookie of the given name; it is HTTP only unless told otherwise.
	 */
	public HttpResponseCookie.Builder cookie(String name) {
		return HttpResponseCookie.builder(name);
	}

	/**
	 * Removes the named cookie from the client, if the request carries it.
	 */
	public void clear(HttpServletRequest request, HttpServletResponse response, String name) {
		// A removal is sent only for a cookie the request carried. It uses the request's context
		// path and secure flag, so a cookie that was set with another path or domain stays on the
		// client.
		if (value(request, name) != null) {
			cookie(name).forRequest(request).value("").maxAge(0).build().add(response);
		}
	}

	/**
	 * @return the value of the named cookie of the request, or null if absent
	 */
	public String value(HttpServletRequest request, String name) {
		// getCookies gives null when there are no cookies; when a name repeats, the first cookie
		// of that name wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
