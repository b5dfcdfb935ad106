/*
 * Serves static classpath content at URLs below /_adpshr/ when the feature.sdw flag is enabled.
 * The handler is built once in the constructor, and each GET request is passed to it.
 */
package oracle.adpshare;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;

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
 * The wildcard template covers every path below /_adpshr/, and the second template covers the bare
 * directory URL.
 */
@Dispatches({
    @PathTemplate(value = "/_adpshr/:resourcePath*", overlaps = true),
    @PathTemplate("/_adpshr/")
})
@EnabledBy("feature.sdw")
@Provides
public class AAPSHRResources extends HttpServletBase
{  
  
  private final HttpResourceHandler httpResources;  
  
  @Inject
  AAPSHRResources(ClassLoaderResources classLoaderResources,
      HttpResources httpResources, Connection conn)
  {
    // This uses the same adplineage-content/ classpath folder as the /_adplmd/ servlet, so both
    // URL bases expose the same files.
    Resources resources =
        ResourcesContainer.builder(classLoaderResources).base("adplineage-content/").build();
    // The base path must match the _adpshr segment used in the path templates.
    this.httpResources = httpResources
        .serve(resources)
        .basePath("_adpshr")
        .build();
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {    
    // Only GET is handled here, and other methods fall back to HttpServletBase.
    httpResources.service(req, resp);
  }

}
