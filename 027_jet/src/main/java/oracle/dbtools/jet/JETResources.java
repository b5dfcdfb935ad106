/*
 * Serves static content packaged on the class path under "jet-content/" to HTTP GET requests
 * dispatched on the "/_/jet/" paths. The injected constructor wraps the class-loader resources in
 * a container rooted at that folder and builds a handler from it with base path "_/jet". doGet
 * then passes each request and response to that handler, which does the lookup and writes the
 * reply.
 */
package oracle.dbtools.jet;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * Serve resources for JET.
 */
@Provides
@Dispatches({@PathTemplate("/_/jet/:resourcePath*"), @PathTemplate("/_/jet/")})
public class JETResources extends HttpServletBase {

    private final HttpResourceHandler httpResources;
    private static final long serialVersionUID = -538044922130362534L;

    @Inject
    JETResources(ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates, IOStreams streams) {
    	Resources resources = ResourcesContainer.builder(classLoaderResources).base("jet-content/").build();
        // The base path "_/jet" matches the prefix of both dispatch templates on the class.
        this.httpResources = httpResources.serve(resources).basePath("_/jet").build();    
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
    	// Only GET is overridden here, so other methods fall to the servlet base class.
    	httpResources.service(req,resp);
    }

}
