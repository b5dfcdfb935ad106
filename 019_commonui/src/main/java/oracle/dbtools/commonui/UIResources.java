/*
 * Serves static UI files, packaged as class-loader resources under ui/, to GET requests whose path
 * matches /_/ui/:resourcePath*. The constructor builds one resource handler from the injected
 * services, setting its base path to _/ui. Each doGet call then hands the request and response to
 * that handler.
 */
package oracle.dbtools.commonui;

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

@Dispatches({
  @PathTemplate(name = "resources", value = "/_/ui/:resourcePath*")
})
@Provides
public class UIResources extends HttpServletBase {

  private final HttpResourceHandler httpResources;

  // Base path given to the handler; it is the prefix of the dispatched path template without the
  // leading slash.
  public static final String UI_PAGE_URI = "_/ui";

  private static final long serialVersionUID = -312995923191665036L;

  @Inject
  UIResources(
    ClassLoaderResources classLoaderResources,
    final HttpResources httpResources,
    final PathTemplates pathTemplates,
    final IOStreams streams
  ) {
    // Lookups are limited to class-loader resources under the ui/ prefix.
    Resources resources = ResourcesContainer.builder(classLoaderResources).base("ui/").build();
    this.httpResources =
      (HttpResourceHandler)httpResources.serve(resources).basePath(UI_PAGE_URI)
        .build();
  }

  @Override
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
    throws ServletException, IOException {
    // GET is the only method overridden here; the handler writes the response for the requested
    // resource.
    httpResources.service(req, resp);
  }
}
