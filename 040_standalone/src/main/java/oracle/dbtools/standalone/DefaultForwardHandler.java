package oracle.dbtools.standalone;

import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.logging.Log;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/*
 * a default forward handler to redirect requests for the server root to the context root
 */
public class DefaultForwardHandler extends Handler.Abstract {
	private final String appendableContextRoot;
	private final Log log;

	/**
	 * Strips one leading slash so the root can be appended after the request URL, e.g. "/ords"
	 * becomes "ords" and the redirect target ends in "/ords/".
	 */
	public DefaultForwardHandler(String contextRoot, Log log) {
		String appendableContextRoot = contextRoot;
		if (contextRoot.startsWith("/")) {
			appendableContextRoot = contextRoot.substring(1);
		}
		this.appendableContextRoot = appendableContextRoot;
		this.log = log;

	}

	@Override
	public boolean handle(Request request, Response response, Callback callback) throws Exception {
		// Only the bare server root is handled; every other path returns false so later handlers
		// see it.
		if ("/".equals(request.getHttpURI().getPath())) {
			// if the request method is GET, HEAD or OPTIONS we can forward
			// otherwise this is unlikely to be the base of a web request, so we want to handle the 404 ourselves
			String method = request.getMethod();
			boolean isForwardCandidate = "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method) || "OPTIONS".equalsIgnoreCase(method);
			if (!isForwardCandidate) {
				log.fine("Not Forwarding from: " + request.getHttpURI().getPath() + " with method " + method);
				return false;
			}
			// add the context root
			StringBuilder url = new StringBuilder();
			// The query is dropped before the context root is appended, so "/?a=1" redirects to
			// ".../ords/" without "?a=1".
			HttpURI httpURI = HttpURI.build(request.getHttpURI()).query(null);
			StringBuffer requestURL = new StringBuffer(httpURI.asString());
			url.append(requestURL);
			url.append(URLEncoding.encode(appendableContextRoot));
			url.append("/");
			log.fine("[DefaultFoward] Forwarding from: " + request.getHttpURI().getPath() + " to " + url);
			HttpFields.Mutable responseHeaders = response.getHeaders();
			// An explicit zero content length is set so the redirect carries no body.
			responseHeaders.put(HttpHeader.CONTENT_LENGTH, 0L);
			Response.sendRedirect(request, response, callback, url.toString());
			return true;
		}
		return false;
	}

}
