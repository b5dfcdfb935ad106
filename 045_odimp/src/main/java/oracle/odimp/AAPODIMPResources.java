/*
 * Serves class-path content under the adpodimp-content/ folder for GET requests in the /_adpodimp/
 * URL space, when the feature.sdw setting enables it. The constructor roots a resource container
 * at that folder and wraps it in an HTTP handler, and each GET is passed to that handler.
 */
package oracle.odimp;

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
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * The wildcard template captures any deeper path as resourcePath, and the second template matches
 * the bare folder itself.
 */
@Dispatches(
    value = { @PathTemplate(value = "/_adpodimp/:resourcePath*", overlaps = true),
              @PathTemplate(value = "/_adpodimp/")
    }
)
@EnabledBy("feature.sdw")
@Provides
public class AAPODIMPResources extends HttpServletBase {
    private final HttpResourceHandler httpResources;
    private static final long serialVersionUID = -8907365415148532729L;

    @Inject
    AAPODIMPResources(final ClassLoaderResources classLoaderResources, final HttpResources httpResources, PathTemplates pathTemplates) {
        final Resources resources = ResourcesContainer.builder(classLoaderResources)
                .base("adpodimp-content/")
                .build();
        // The base path is kept the same as the dispatch prefix, so a request path lines up with
        // files under adpodimp-content/.
        this.httpResources = (HttpResourceHandler) httpResources.serve(resources)
                .basePath("_adpodimp")
                .build();
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        // Only GET is overridden here, and the whole request is passed to the handler built in the
        // constructor.
        httpResources.service(req, resp);
    }
}
