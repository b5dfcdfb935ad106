/*
 * Serves static files from the classpath folder "adpavd-content/" over HTTP under the "/_adpavd/"
 * URL prefix, only while the "feature.sdw" setting enables it. The constructor builds the content
 * root and wraps it in a resource handler once, and doGet hands every GET request to that handler.
 */
package oracle.avdesigner;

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

@Provides
@Dispatches({
    // The wildcard template matches any nested path below the prefix, while the second template
    // covers the bare prefix, which the wildcard form would not match.
    @PathTemplate(
        value = "/_adpavd/:resourcePath*", 
        overlaps = true),
    @PathTemplate(
        value = "/_adpavd/")
})
@EnabledBy("feature.sdw")
public class ADPAVDResources extends HttpServletBase {
    private final HttpResourceHandler httpResources;
    private static final long serialVersionUID = -7142806878758849926L;

   @Inject
   ADPAVDResources(ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates) 
   {
      Resources resources = ResourcesContainer.builder(classLoaderResources)
      .base("adpavd-content/")
      .build();
      // The base path repeats the URL prefix declared in the path templates, so both must change
      // together.
      this.httpResources = httpResources.serve(resources)
              .basePath("_adpavd")
              .build();       
   }

   @Override
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      // Only GET is overridden, so other methods fall back to the base servlet's handling.
      httpResources.service(req, resp);
   }
}
