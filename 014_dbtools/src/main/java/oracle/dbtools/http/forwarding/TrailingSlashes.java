/*
 * Handles paths that lack a trailing slash in two ways. checkTrailingSlashOnContextPath throws a
 * 301 when nothing follows the context path. checkForMissingTrailingSlash is used after a 404: it
 * probes the rest of the filter chain with the slash added and returns where to redirect only if
 * that probe succeeds, leaving the redirect to its caller.
 */
package oracle.dbtools.http.forwarding;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.MovedPermanentlyException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Redirects requests that miss a trailing slash to the path with the slash, where that path is
 * served.
 */
@Provides
public class TrailingSlashes {

	private final Log log;

	@Inject
	public TrailingSlashes(Log log) {
		this.log = log;
	}

	/**
	 * A request for the context path itself, without a trailing slash, is redirected to the context
	 * path with one.
	 *
	 * @throws MovedPermanentlyException for such a request
	 */
	public void checkTrailingSlashOnContextPath(HttpServletRequest request) {
		UriRequest uri = UriRequest.uriRequest(request);
		// A null raw path info means the request named the context path with nothing after it. The
		// query string is carried over to the redirect target.
		if (uri.getRawPathInfo() == null) {
			String location = uri.getContextPathURI().toASCIIString();
			if (uri.getQueryString() != null) {
				location += "?" + uri.getQueryString();
			}
			throw new MovedPermanentlyException(location);
		}
	}

	/**
	 * When a GET or HEAD of a path without a trailing slash is not found, tries the same path with
	 * a trailing slash through the rest of the chain.
	 *
	 * @return the absolute location of the path with the slash if that path is served, else null
	 */
	public String checkForMissingTrailingSlash(HttpServletRequest request, FilterChain chain, int status) {
		if (status != 404 || !(HttpMethod.GET.equals(request.getMethod()) || HttpMethod.HEAD.equals(request.getMethod()))) {
			return null;
		}
		UriRequest uri = UriRequest.uriRequest(request);
		String path = uri.getRawPathInfo();
		if (path == null || path.endsWith("/")) {
			return null;
		}
		// The probe uses a modified copy of the request and a response from HttpResponses, not the
		// client's response, so its output stays apart from the real answer.
		HttpServletRequest withSlash = HttpRequests.getInstance().modify(request).path(path + "/").build();
		SyntheticHttpResponse response = HttpResponses.getInstance().response(withSlash);
		try {
			chain.doFilter(withSlash, response);
			response.flushBuffer();
		} catch (IOException | ServletException | RuntimeException e) {
			log.finest("No resource at: " + path + "/ " + e);
			return null;
		}
		// Only a status below 400 counts. For example, a GET of /app that gave 404 becomes a
		// redirect to the base URI of /app/ plus the original query, such as ?x=1.
		if (response.getStatus() >= 400) {
			return null;
		}
		String location = UriRequest.uriRequest(withSlash).getBaseURI().toASCIIString();
		if (uri.getQueryString() != null) {
			location += "?" + uri.getQueryString();
		}
		return location;
	}
}
