/*
 * Servlet that dispatches requests to REST modules whose definitions are read from the database.
 * The constructor wires a JDBCModuleMetadataLoader into a ModulesChooser. canDispatch uses that
 * chooser to decide whether this servlet handles a request, and service passes the request to a
 * ModulesDispatcherDelegate. Both the loader and the delegate use the same ResourceGenerators
 * instance.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.BuiltInResources;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ModulesChooser;
import oracle.dbtools.rest.resource.modules.ModulesDispatcherDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleLoader;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides({JDBCResourceDispatcher.class, DispatchableServlet.class})
public class JDBCResourceDispatcher extends DispatchableServletBase
{
  private final BuiltInResources builtInResources;

  private final Log log;

  private final ExecutionTimers timers;

  private final ModulesChooser chooser;

  private final ModulesDispatcherDelegate delegate;

  @Inject
  JDBCResourceDispatcher(@Named("ords") Connection conn, Statements stmts, JDBCStatements jdbc,
      DispatchableServletDependencies deps, ResourceModulePatterns routes,
      ResourceGenerators generators, JDBCDispatchHooks hooks, BuiltInResources builtInResources, OrdsMetadataLoader metadataLoader)
  {
    super(deps);
    this.log = deps.log();
    this.timers = deps.timers();

    this.delegate = new ModulesDispatcherDelegate(deps, generators);

    // The loader gets the shared ServletRequests instance, which it passes to every
    // JDBCDispatchMetaData it builds.
    ResourceModuleLoader loader = new JDBCModuleMetadataLoader(metadataLoader, routes, ServletRequests.getInstance(), hooks, generators);
    // The chooser shares the servlet's log and timers and consults the loader to match request
    // paths against module metadata.
    this.chooser = new ModulesChooser(log, timers, loader);

    this.builtInResources = builtInResources;
  }

  @Override
  public DispatchScore canDispatch(ServletRequest request)
  {
    // Built-in resources are refused before the chooser runs, so their paths never reach the
    // module metadata lookup; non-HTTP requests skip this check and go straight to the chooser.
    if (request instanceof HttpServletRequest
    && builtInResources.isBuiltInResource((HttpServletRequest)request))
    {
      return DispatchScore.CANNOT_DISPATCH;
    }

    DispatchScore chosen = chooser.canDispatch(request);

    // The chooser's score is returned unchanged.
    return chosen;
  }

  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Writing the response, including any error, is left to the delegate.
    delegate.service(request, response);
  }

  private static final long serialVersionUID = -1051481474320948790L;
}
