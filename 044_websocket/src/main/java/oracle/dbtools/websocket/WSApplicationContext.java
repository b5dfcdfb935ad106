/*
 * Registers servlet filters and the realtime WebSocket endpoint on a servlet context. All the work
 * happens in the private constructor, which is reached only through Builder.build(). A caller
 * starts with using(ctx) and adds filter and URL-pattern pairs. build() then registers each filter
 * under its class name and adds the endpoint at /baas-realtime/{schema}. Endpoint registration
 * reads the ServerContainer and the ApplicationContext from context attributes, so both must be
 * set before build() runs.
 */
package oracle.dbtools.websocket;

import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.plugin.api.logging.Log;

public class WSApplicationContext {

  private final ServletContext context;

  public static class Builder {

    private final ServletContext context;
    /**
     * Holds filter and pattern pairs in the order of the addFilter calls, until build() reverses
     * this list in place.
     */
    private final ArrayList<FilterMapping> filters;

    Builder(ServletContext ctx) {
      this.context = ctx;
      this.filters = new ArrayList<>();
    }

    public Builder addFilter(String urlPattern, Class<? extends Filter> filter) {
      filters.add(new FilterMapping(urlPattern, filter));
      return this;
    }

    public WSApplicationContext build() {
      // filters are registered in reverse order of addition
      Collections.reverse(filters);
      return new WSApplicationContext(context, filters);
    }
  }

  private static class FilterMapping {
    private final String urlMapping;
    private final Class<? extends Filter> filter;
    FilterMapping(String urlMapping, Class<? extends Filter> filter) {
      this.urlMapping = urlMapping;
      this.filter = filter;
    }
    public String getMapping() {
      return urlMapping;
    }
    public Class<? extends Filter> getFilter() {
      return filter;
    }

  }

  public static Builder using(ServletContext ctx) {
    return new Builder(ctx);
  }

  /**
   * Filters are registered before the endpoint. Null dispatcher types give the default REQUEST
   * type, and false places each mapping before any mappings declared in the deployment descriptor.
   */
  private WSApplicationContext(ServletContext context, ArrayList<FilterMapping> filters) {
    this.context = context;
    for (FilterMapping filter: filters) {
      FilterRegistration.Dynamic filterReg = context.addFilter(filter.getFilter().getName(),
                                                               filter.getFilter());
      filterReg.addMappingForUrlPatterns(null, false, filter.getMapping());
    }
    wsEndpointRegistration();
  }

  private void wsEndpointRegistration() {
    ServletContext context = this.context;
    final ServerContainer container = (ServerContainer) context.getAttribute(ServerContainer.class.getName());
    final ApplicationContext app = (ApplicationContext)context.getAttribute(ApplicationContext.APPLICATION_CONTEXT);

    // Without the ApplicationContext attribute there are no services for the logger or the
    // configurator, so no endpoint is added and the container defaults stay as they are.
    if (app == null) {
      return;
    }

    final Log logger = app.services().acquire(Log.class);

    // These container-wide defaults are set before the endpoint is added, so they apply to all of
    // its sessions: 1000*600 gives 600,000 ms and 1024*128 gives 131,072.
    container.setDefaultMaxSessionIdleTimeout(1000*600); // 10 mins
    container.setDefaultMaxTextMessageBufferSize(1024*128); // 128kb

    try {
      // The configurator creates every WebSocketHandler from the shared services and attaches
      // token claims during the handshake. A DeploymentException is only logged at finer level, so
      // startup continues without the endpoint.
      container.addEndpoint(ServerEndpointConfig.Builder
                            .create(WebSocketHandler.class, "/baas-realtime/{schema}")
                            .configurator(new WebSocketConfigurator(app.services()))
                            .build());
      logger.finer("Initialized WebSocketEndpoint");
    } catch (DeploymentException x){
      logger.finer("Failed to initialize WebSocketEndpoint");
      logger.finer(x);
    }
  }
}
