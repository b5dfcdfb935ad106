package oracle.dbtools.standalone;

import java.net.URI;
import java.nio.file.Path;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.util.StringUtil;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Wraps another resource and delegates to it, adding extension-less lookup of .html and .htm files
 * on resolve.
 */
public class HTMLResource  extends Resource {
	
	private final Resource pathResource;
	private HTMLResourceHandler handler;

	 HTMLResource(Resource resource) {
		pathResource = resource;
	}

	public void setHandler(HTMLResourceHandler handler) {
		this.handler = handler;
		
	}

	@Override
	public Path getPath() {
		return pathResource.getPath();
	}

	@Override
	public boolean isDirectory() {
		return pathResource.isDirectory();
	}

	@Override
	public boolean isReadable() {
		return pathResource.isReadable();
	}

	@Override
	public URI getURI() {
		return pathResource.getURI();
	}
	@Override
	public String getName() {
		return pathResource.getName();
	}

	@Override
	public String getFileName() {
		return pathResource.getFileName();
	}

	/* Resolve the path, falling back to the .html or .htm variant
	 * when the resource itself does not exist.
	 */
	@Override
	public Resource resolve(String path) {
        Resource resource = getResource(path);
		// The fallback is tried only when a resource was found but does not exist, so "/about" can
		// serve "/about.html".
		if (resource != null && !resource.exists()) {
            Resource withSuffix = getWithHtmlSuffix(path);
            if (withSuffix != null && withSuffix.exists()) {
                resource = withSuffix;
            }
        }
		return resource;

	}



	/**
	 * The path must be non-blank and start with "/", otherwise IllegalArgumentException is thrown.
	 */
	public Resource getResource(String path) {
		    if (StringUtil.isBlank(path))
		        throw new IllegalArgumentException("Path is blank");
		    if (!path.startsWith("/"))
		        throw new IllegalArgumentException("Path reference invalid: " + path);

		    Resource r = null;
		    ContextHandler _context = ContextHandler.getCurrentContextHandler();
		    // The wrapped resource takes precedence; the current context's base resource is used
		    // only when none was wrapped.
		    if (this.pathResource != null)
		        r = pathResource.resolve(path);
		    else if (_context != null)
		        r = _context.getBaseResource() == null ? null : _context.getBaseResource().resolve(path);
		    
		    // A missing directory-listing stylesheet is replaced by the handler's, so setHandler
		    // must have been called before this path is resolved.
		    if ((r == null  || !r.exists()) && path.endsWith("/jetty-dir.css")) {
		    	// we need a stylesheet
		    	r = this.handler.getStyleSheet();
		    }
		    return r;
		}

	/** Get the content with a .html suffix appended, unless the path ends in a '/'
	 * 
	 * @param pathInContext the path to look up
	 * @return the added .html else .htm
	 */
	private Resource getWithHtmlSuffix(String pathInContext) {
        Resource withSuffix = null;
        // Paths ending in "/" are directories and never get a suffix; ".html" is tried before
        // ".htm".
        if (pathInContext != null && !pathInContext.isEmpty() && !pathInContext.endsWith("/")) {
            withSuffix = getResource(pathInContext + ".html");
            if (withSuffix == null || !withSuffix.exists()) {
                // add the other common extension
                withSuffix = getResource(pathInContext + ".htm");
            }
        }
        return withSuffix;
    }

}
