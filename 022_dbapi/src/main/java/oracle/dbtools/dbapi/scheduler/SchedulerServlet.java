/*
 * Serves read-only scheduler job listings by handing GET requests on the two declared job paths to
 * a resource module loaded from a classpath XML definition. The constructor loads that module
 * once. The service method then sends each GET through it and falls back to the standard
 * HttpServlet dispatch only when the module does not handle the request.
 */
package oracle.dbtools.dbapi.scheduler;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

/**
 * Provides :
 * - GET /database/scheduler/jobs/
 * - GET /database/scheduler/jobs/:job_key
 */
@Provides
@Dispatches({
  // The job_key segment of the item path becomes a template parameter, and both templates accept
  // GET only.
  @PathTemplate(name="schedulerJobs", value = SchedulerServlet.URI + "jobs/", methods = "GET"),
  @PathTemplate(name="schedulerJobItem", value = SchedulerServlet.URI + "jobs/:job_key", methods = "GET"),})
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@IntroducedSince("24.1.0")
@EnabledBy(value="database.api.enabled")
public class SchedulerServlet extends HttpServlet {

    private final ResourceModuleDelegate delegate;
    private final Log log;
    private final PathTemplates pathTemplates;
    public static final String URI = "/database/scheduler/";
    private static final long serialVersionUID = -1384053450685268687L;
    // Classpath location of the XML resource module that defines the job queries; it is read once,
    // in the constructor.
    private static final String SCHEDULER_XML_RESOURCE_MODULE = "META-INF/modules/dbapi/sections/scheduler/database.scheduler.jobs.xml";

    @Inject
    SchedulerServlet(PathTemplates pathTemplates, Log log, ResourceModuleDelegates resourceModules) {
        this.pathTemplates = pathTemplates;
        this.log = log;
        try {
            this.delegate = resourceModules.using(SCHEDULER_XML_RESOURCE_MODULE);
        }
        catch (IOException e) {
            // An unreadable module definition aborts construction, so the servlet never exists
            // without a delegate.
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    @Override
    public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        if (!(req instanceof HttpServletRequest request)) {
            throw new ServletException("non-HTTP request or response");
        }
        // Only GET reaches the delegate, and its boolean result tells whether it produced the
        // response; the short-circuit keeps other methods from calling the delegate at all.
        boolean isDelegatedToResourceModule = request.getMethod().equals("GET") && delegate.service(req, resp);
        if(!isDelegatedToResourceModule) {
            // Requests the module declined, and non-GET requests, go to HttpServlet's own method
            // dispatch; this class overrides none of the doXxx handlers.
            super.service(req, resp);

        }
    }

}
