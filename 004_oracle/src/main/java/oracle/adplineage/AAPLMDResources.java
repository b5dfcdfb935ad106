/*
 * Serves static files packaged on the classpath under adplineage-content/ at URLs below /_adplmd/,
 * and only when the feature.sdw flag is enabled. The constructor builds the resource handler once,
 * and each GET request is passed to it to resolve and write the file.
 */
package oracle.adplineage;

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
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * The wildcard template matches any path below /_adplmd/, and the second template matches the bare
 * directory URL itself.
 */
@Dispatches({
    @PathTemplate(value = "/_adplmd/:resourcePath*", overlaps = true),
    @PathTemplate("/_adplmd/")
})
@EnabledBy("feature.sdw")
@Provides
public class AAPLMDResources extends HttpServletBase
{  
  
  private final HttpResourceHandler httpResources;  
  private static final long serialVersionUID = -7142806878758849926L;
  
  @Inject
  AAPLMDResources(ClassLoaderResources classLoaderResources,
      HttpResources httpResources)
  {
    Resources resources =
        ResourcesContainer.builder(classLoaderResources).base("adplineage-content/").build();
    // The base path repeats the _adplmd segment of the path templates, so keep the two in step.
    this.httpResources = httpResources
        .serve(resources)
        .basePath("_adplmd")
        .build();
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {    
    // Only GET is overridden, so other HTTP methods get whatever HttpServletBase does by default.
    httpResources.service(req, resp);
  }

}
