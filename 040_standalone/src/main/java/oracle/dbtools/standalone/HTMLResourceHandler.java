/*
 * Serves static files through Jetty's resource handling and keeps HTML pages on clean, suffix-free
 * URLs. The base resource is wrapped in an HTMLResource, so a lookup for "/docs/page" can find
 * page.html or page.htm. Requests naming a welcome file or an explicit .html/.htm file are
 * answered with a redirect to the folder or the suffix-free path. Every other request goes to the
 * superclass: GET responses get a frame-options header first, and HTML content type is added
 * afterwards when needed. A GET for "/" with no welcome file is redirected to the path last given
 * to setORDSContextPath.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceFactory;

public class HTMLResourceHandler extends ResourceHandler {
	
    /**
     * Content type added by checkContentTypeAdded when the superclass set none.
     */
    private static final String HTML_CONTENT_TYPE = org.eclipse.jetty.http.MimeTypes.Type.TEXT_HTML.asString();
    /**
     * Redirect target for a GET of "/" when no welcome file exists; it stays null until
     * setORDSContextPath is called.
     */
    private String ordsContextPath;
    /**
     * The same wrapper passed to setBaseResource, kept so this class can look paths up directly
     * without going through the superclass.
     */
    private final HTMLResource htmlResource;
    

    /** Frame options header */
	public static final String X_FRAME_HEADER = "X-Frame-Options";

	public static final String SAME_ORIGIN_FRAME = "SAMEORIGIN";

    /**
     * The wrapper gets a back-reference to this handler so that its getResource can fall back to
     * this handler's stylesheet when "/jetty-dir.css" is not on disk.
     */
    HTMLResourceHandler(String resourceStr) {
		Resource resource = ResourceFactory.of(this).newResource(resourceStr);
		HTMLResource baseResource = new HTMLResource(resource);
		baseResource.setHandler(this);
		setBaseResource(baseResource);
		htmlResource = baseResource;

	}

	@Override
	public boolean handle(Request request, Response response, Callback callback) throws Exception {
		// Recorded so that, if the superclass reports the request as unhandled, a status change
		// made meanwhile (such as a 404 or a redirect) still counts as handled.
		int initialStatus = response.getStatus();
		boolean isHandled = false;
		// The welcome check runs first: with welcome file "index.html", "/docs/index.html" is
		// redirected to "/docs/" (basePath keeps everything up to and including the last slash)
		// rather than to "/docs/index".
		if (isWelcomeResource(request)) {
            // redirect relative to the path we got here by
            redirect(basePath(request), request, response, callback);
        } else if (isHtmlResource(request)) {
            // For example "/docs/page.html" is redirected to "/docs/page", which the HTMLResource
            // lookup maps back to page.html.
            redirect(stripSuffix(request), request, response, callback);
        } else {
        	// Only GET responses carry the frame-options header; HEAD and other methods go through
        	// without it.
        	if ("GET".equals(request.getMethod())) {
        		HttpFields.Mutable responseHeaders = response.getHeaders();
        		responseHeaders.put(X_FRAME_HEADER, SAME_ORIGIN_FRAME);
        	}
        	if ("/".equals(request.getHttpURI().getPath()) && "GET".equals(request.getMethod())) {
        		if (!areWelcomeResourcesReadable(request)) {
        			// The redirect is sent and the method returns at once, so the superclass never
        			// sees this request.
        			redirect(this.ordsContextPath, request, response, callback);
        			return false;
        		}
        	}
        	try {
        		// The finally block runs checkContentTypeAdded even when the superclass throws.
        		isHandled = super.handle(request, response, callback);
        	} finally {
        		checkContentTypeAdded(request, response);
        		if (!isHandled) {
        			// did we force a 404 or redirect
        			// we use a very narrow test
        			int updatedStatus = response.getStatus();
        			if (updatedStatus!=initialStatus) {
        				isHandled = true;
        			}
        		}
        	}
        }
        return isHandled;
	}
	public boolean areWelcomeResourcesReadable(Request baseRequest) {
		Boolean result = false;
		try {
			// getPathQuery includes any query string, so it becomes part of each welcome path
			// tried; for "/" and welcome "index.html" the path tried is "/index.html".
			String welcomeFile = getWelcomeFile(baseRequest.getHttpURI().getPathQuery());
			result = welcomeFile != null;
		} catch (IOException e) {
			result = false;
		}
    	return result;
	}
    /**
     * Tries the welcome names in list order and returns the first whose path exists. Any exception
     * during a lookup, including one caused by a null lookup result, ends the search with null
     * instead of moving on to the next name.
     */
    private String getWelcomeFile(String pathInContext) throws IOException {
        List<String> welcomes = this.getWelcomeFiles();
        if (welcomes == null)
            return null;

        for (String s : welcomes) {
            String welcomeInContext = URIUtil.addPaths(pathInContext, s);
            try {
            	final Resource welcome = htmlResource.getResource(welcomeInContext);
                if (!welcome.exists())
                    continue;
                return welcomeInContext;
            } catch (Exception e) {
                return null;
            }

        }

        return null;
    }

	public void setORDSContextPath(String ordsContextPath) {
		this.ordsContextPath = ordsContextPath;
	}



    /**
     * Adds text/html only when all three hold: no content type is set, the status can carry a
     * body, and the path is a welcome path or has no extension. A 200 for "/docs/page" served from
     * page.html gets it, while "/site.css" does not.
     */
    private void checkContentTypeAdded(Request request, Response response) {
        String contentType = response.getHeaders().get(HttpHeader.CONTENT_TYPE);
        if (contentType == null && hasResponseBody(response) && (isWelcomeResource(request) || hasNoSuffix(request))) {
        	 HttpFields.Mutable responseHeaders = response.getHeaders();
		    responseHeaders.put(HttpHeader.CONTENT_TYPE, HTML_CONTENT_TYPE);
        }
    }

    /**
     * "/" has no file name and counts as suffix-free; "/docs/page" is suffix-free, and
     * "/docs/site.css" is not.
     */
    private boolean hasNoSuffix(Request request) {
        Path path = Paths.get(pathInContext(request));
        Path lastSegment = path.getFileName();
        if (lastSegment == null) return true;
        String text = lastSegment.toString();
        int lastPeriod = text.lastIndexOf('.');
        if (lastPeriod == -1) return true;
        return false;

    }

    /**
     * Only these redirect and no-content statuses count as bodyless; any other status, 404
     * included, counts as having a body.
     */
    private boolean hasResponseBody(Response response) {
		int statusCode = response.getStatus();
        switch (statusCode) {
        case 204 : // no content
        case 304 : // not modified
        case 301 : // moved permanently
        case 302 : // moved temporarily
        case 307 : // temporary redirect
        case 303 : // see other
            return false;
        }
        return true;
    }

    private void redirect(String path, Request baseRequest, Response response, Callback callback) {
		// Resolves the possibly relative path against the request URI before sending the redirect.
		String location = Response.toRedirectURI(baseRequest, path);
		Response.sendRedirect(baseRequest, response, callback, location);
	}

    private String stripSuffix(Request request) {
        String path = pathInContext(request);
        return stripSuffix(path);
    }
 
    /**
     * Cuts at the last period: "/docs/page.html" becomes "/docs/page", and "index.html" becomes
     * "index"; a path without a period is returned unchanged.
     */
    private String stripSuffix(String path) {
        int lastPeriod = path.lastIndexOf('.');
        if (lastPeriod == -1) return path;

        return path.substring(0, lastPeriod);
       
    }  
    private boolean isHtmlResource(Request request) {
    	String forwardedRequest = isForwardedRequest(request);
    	String path = pathInContext(request);
        // A forwarded request is only considered when the forwarded URI equals the path in
        // context; otherwise no redirect happens.
        if (forwardedRequest != null) {
            if (!forwardedRequest.equals(path)) {
                return false;
            }
        }
        // is this actually a "folder" - if it is let jetty handle it. This test should work
        Resource existing = htmlResource.getResource(path);
        boolean isFolder = existing != null && existing.isDirectory();
        if (isFolder) {
        	return false;
        }
        // ensure there is a suffix
        return hasSuffix(path, "." + "html", "." + "htm");
    }

    private boolean hasSuffix(String path, String...asList) {
           
        // The suffix runs from the last period to the end, so "/a/b.html" yields ".html".
        int lastPeriod = path.lastIndexOf('.');
        if (lastPeriod == -1) return false;
        String suffix = path.substring(lastPeriod);
        for (String expected: asList) {
            if (expected.equals(suffix)) return true;
        }

        return false;
    }

	
    /**
     * Get the servlet path minus the last servlet name. Generally this will be end in a '/'
     * @param req
     * @return the base path
     */
    private String basePath(Request req) {
        // For "/docs/index.html" the last slash is at index 5, so the result is "/docs/".
        String path = pathInContext(req);
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash == -1) return path;

        return path.substring(0, lastSlash + 1);
    }

    private boolean isWelcomeResource(Request request) {

        String forwardedRequest = isForwardedRequest(request);
        String path = pathInContext(request);
        if (forwardedRequest != null) {
            if (!forwardedRequest.equals(path)) {
                return false;
            }
        }
        // A path matches when it ends with a welcome name, or with that name minus its extension:
        // with "index.html", both "/x/index.html" and "/x/index" match.
        for (String suffix : getWelcomeFiles()) {
            if (path.endsWith(suffix)) {
                return true;
            }
            String withoutExtension = stripSuffix(suffix);
            if (path.endsWith(withoutExtension)) {
                return true;
            }
        }
        return false;
    }

    private String isForwardedRequest(Request request) {
        // Returns the original request URI recorded on a forward, or null when there was no
        // forward.
        return (String) request.getAttribute("javax.servlet.forward.request_uri");
    }

    private String pathInContext(Request request) {
        // an include is detected by the presence of the include request_uri attribute
        Boolean included = request.getAttribute("javax.servlet.include.request_uri") != null;
        if (included != null && included) {
            String servletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
            String pathInfo = (String ) request.getAttribute("javax.servlet.include.path_info");
            if (servletPath == null && pathInfo == null) {
                return Request.getPathInContext(request);
            }
            return URIUtil.addPaths(servletPath, pathInfo);
        }

        return Request.getPathInContext(request);
    }
}
