/*
 * Base for database administration servlets. GET requests are served from a resource module built
 * from the subclass's XML resources, and other methods, including PATCH, go through servlet
 * dispatch. Subclasses share helpers that run SQL on the injected connection, render Tash script
 * templates, turn failures into bad-request errors, write a one-property JSON reply and build
 * links to scheduler jobs owned by the current database user.
 */
package oracle.dbtools.dbapi;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.SQLScripts;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;
import oracle.dbtools.rest.script.SQLDependencies;

public abstract class DbAdminServlet extends HttpServlet
{
    /**
     * Serial version UID of the servlet.
     */
    private static final long serialVersionUID = -4722026060651993938L;
    
    private static final String SQL_CURRENT_USER = "SELECT sys_context('USERENV', 'CURRENT_USER') FROM dual";

    public static final String PDBS = "/pdbs/";
    public static final String SCHEDULER_JOBS = "/scheduler/jobs/";
    
	private static final String JSON_CONTENT_TYPE = ContentTypes.JSON.mediaType();
	
	public final ResourceModuleDelegate delegate;
	
	protected final SQLDependencies sqlDeps;
	protected final PathTemplates pathTemplates;
	protected final Log log;
	
	
	public DbAdminServlet(PathTemplates pathTemplates,SQLDependencies sqlDeps,ResourceModuleDelegates resourceModules,Log log) {
		
		this.pathTemplates = pathTemplates;
		this.sqlDeps = sqlDeps;
		this.log=log;
		try {
			// getXMLResources() runs here, before any subclass constructor body, so
			// implementations must not rely on subclass instance fields. A failure to read the
			// resources aborts construction as an InternalServerException.
			delegate = resourceModules.using(getXMLResources());
		} catch (IOException e) {
			throw new InternalServerException(e);
		}
	}
	
	@Override
	public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		if (!(req instanceof HttpServletRequest)) {
			throw new ServletException("non-HTTP request or response");
		} else {
			HttpServletRequest request = (HttpServletRequest) req;
			// The delegate is consulted only for GET and reports whether it handled the request.
			// When it did, normal dispatch is skipped so doGet does not also run.
			boolean isDelegatedToResourceModule = request.getMethod().equals("GET") && delegate.service(req, resp);
			// HttpServlet does not route PATCH to a handler method, so it is dispatched here
			// explicitly.
			if (request.getMethod().equals("PATCH")) {
				doPatch(request, (HttpServletResponse) resp);
			} else if (!(isDelegatedToResourceModule)) {
				super.service(req, resp);
			}
		}
	}

	protected void doPatch(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// By default PATCH is refused with 405; subclasses override this to support it.
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	protected abstract String getXMLResources();
	
	public void executeQuery(HttpServletResponse httpResponse, String query) throws IOException {
		
		Pair<Boolean, String> result = SQLScripts.executeWithResponse(sqlDeps.conn, query);
		// The statement's failure text becomes the error message. The content type and 400 status
		// are set before throwing.
		if (! result.first()) {
			// return a ORDS error to the client.
            httpResponse.setContentType(DbAdminServlet.JSON_CONTENT_TYPE);
            httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			throw new BadRequestException(Reason.reason("request",
		    		new TranslatableMessage(result.second())));
		}
	}
	

	public String generateScriptFromTash(Resource resource, Object tashObject, IOStreams streams, TashTemplates tashTemplates) {
		try {
			String scriptTash = streams.asString(resource.inputStream());
			// The template source is read in full from the resource and rendered with tashObject
			// as its data. Read errors become an InternalServerException.
			TashTemplate template = tashTemplates.template(scriptTash, null);
			return template.render(tashObject);
		} catch (IOException e) {
			throw new InternalServerException(e);
		}

	}
	
    protected void throwBadRequest(Exception e) {
    	log.severe("error : "+e.getMessage());
    	log.severe(e);
    	
        // Always throws after logging, so callers never continue past this call. The exception
        // message is passed as the argument of ERROR_PROCESSING_REQUEST.
        throw new BadRequestException(Reason.reason("request",
        		new TranslatableMessage(DBAPIMessages.class,"ERROR_PROCESSING_REQUEST","Invalid request parameters",e.getMessage())));
    }
    
    protected void sendJsonResponse(HttpServletResponse response,String value) throws IOException 
    {
    	response.setContentType(ContentTypes.JSON.mediaType());
    	JSONStreams jsonStreams=new JSONStreamsProvider();
        JSONWriter jsonWriter = jsonStreams.jsonWriter(response.getOutputStream());
        // Writes an object with a single property, for example {"response":"done"}. The stream is
        // flushed but left open.
        jsonWriter.startObject();
        jsonWriter.property("response", value);
        jsonWriter.endObject();
        jsonWriter.flush();
    }
    
	protected String buildPdbsJobLink(HttpServletRequest req,String jobName) {
		UriRequest uri = UriRequest.uriRequest(req);
		String absoluteLocation = uri.getAbsoluteLocation();
		// The location must contain /pdbs/, otherwise lastIndexOf gives -1 and substring throws.
		// For example, .../database/pdbs/PDB1/ with owner ADMIN and job J1 becomes
		// .../database/scheduler/jobs/ADMIN,J1.
		int pdsindex = absoluteLocation.lastIndexOf(PDBS);
		StringBuffer jobLink = new StringBuffer(absoluteLocation.substring(0, pdsindex));
		jobLink.append(SCHEDULER_JOBS);
		String jobOwner=getJobOwner();
		// Without an owner, the link stops at the scheduler jobs collection and jobName is
		// dropped.
		if (jobOwner!=null) {
			jobLink.append(jobOwner);
			jobLink.append(",");
			jobLink.append(jobName);
		}
		return jobLink.toString();
	}
	
	public String getJobOwner()
	{
		// Each call runs one query on the shared connection. No row, or a SQLException (which is
		// logged), yields null.
		try (PreparedStatement stmt = sqlDeps.conn
					.prepareStatement(SQL_CURRENT_USER);
				ResultSet rs = stmt.executeQuery()) {
			if (rs.next()) {
				return rs.getString(1);
			} 
		}
		catch (SQLException e) {
			log.severe("cannot retrieve database owner info");
			log.severe(e.getMessage());
		}
		return null;
	}

}
