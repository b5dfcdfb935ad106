/*
 * Handles POST requests that create a pluggable database. The body is deserialized into a
 * PdbCreationRequest, whose builder does all the validation, and is then rendered into a SQL
 * script from a tash template loaded once at construction. A dry run returns that script.
 * Otherwise the script runs as a callable statement on the CDB connection with a password bound,
 * and the job link goes into the Location header. The client is then either forwarded to the job
 * status or told the request was accepted.
 */
package oracle.dbtools.dbapi.pluggable;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.DbAdminServlet;
import oracle.dbtools.dbapi.connections.CDBSQLDependencies;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

@Dispatches(value = @PathTemplate(value = "/database/pdbs/"				, methods = { "GET", "POST" }))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@IntroducedSince("24.1.0")
@Provides(HttpServlet.class)
@EnabledBy("database.api.enabled")
public class PdbLifeCycleCreateServlet extends DbAdminServlet {

	private final ObjectMapper jsonMapper;
	private final Resource createPdbTashResource;
	private final IOStreams streams;
	private final TashTemplates tashTemplates;

	public static final String URI = "/database/pdbs/";
    private static final String CREATE_PDB_TASH = "oracle/dbtools/dbapi/pluggable/dbms_create_pdb_job.tash";

	@Inject
	public PdbLifeCycleCreateServlet(PathTemplates pathTemplates, CDBSQLDependencies sqlDeps, ResourceModuleDelegates resourceModules, ClassLoaderResources classLoaderResources, IOStreams streams, TashTemplates tashTemplates, ObjectMapper jsonMapper, Log log) {
		super(pathTemplates, sqlDeps, resourceModules, log);
		this.tashTemplates = tashTemplates;
		this.jsonMapper = jsonMapper;
		// The template resource is resolved once here and reused for every request.
		createPdbTashResource = classLoaderResources.get(CREATE_PDB_TASH);
		this.streams=streams;
	}

	@Override
	public String getXMLResources() {
		return "META-INF/modules/dbapi/sections/pluggable_database/database.pdbs.v2.xml";
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PdbCreationRequest pdbRequest = null;
		try {
			pdbRequest = jsonMapper.readValue(req.getInputStream(), PdbCreationRequest.class);
		} catch (Exception e) {
			// Jackson wraps exceptions thrown inside the builder. Rethrowing the wrapped
			// BadRequestException keeps its specific message, instead of passing the wrapper to
			// throwBadRequest.
			Throwable cause = e.getCause();
			if (cause != null && cause instanceof BadRequestException) {
				throw (BadRequestException) cause;
			}
			throwBadRequest(e);
		}
		// readValue yields null when the body is the JSON literal null, so the whole payload is
		// reported as missing.
		if (pdbRequest == null) {
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
						"ParameterIsRequired", "Invalid request parameters", new Object[] { PdbCreationRequest.PDB_REQUEST })));
		}
		// Status 202 is set before the branches, so both dry runs and executed requests answer
		// Accepted unless a later step throws.
		resp.setStatus(HttpServletResponse.SC_ACCEPTED);
		String createPdbSql = generateScriptFromTash(createPdbTashResource, pdbRequest, streams, tashTemplates);
		// Collapses runs of newlines left by the template; for example, a\n\n\nb becomes a\nb.
		createPdbSql = createPdbSql.replaceAll("\\n+", "\n");
		log.fine("jobname:" + pdbRequest.getJobName().toUpperCase());
		String jobLink = buildPdbsJobLink(req, pdbRequest.getJobName());
		log.info("jobLink :"+jobLink);
		// A dry run returns the generated script and never touches the database.
		if (pdbRequest.isDryrun()) {
			sendJsonResponse(resp,createPdbSql);
			return;
		}
		executeCreatePdbQuery(pdbRequest, createPdbSql);
		resp.setHeader("location", jobLink);
		// getJobStatus chooses between an internal forward to the job link and a plain
		// acknowledgement. The Location header is set in both cases.
		if (pdbRequest.getJobStatus()) {
			InternalHeaders.FORWARD.set(resp, jobLink);
		} else {
			sendJsonResponse(resp, "Request accepted.");
		}
	}

	// Binds at most one value to parameter 1: the admin password if given, else the keystore
	// password, else nothing. build() guarantees that the two are never both present. A
	// SQLException becomes a bad-request error through throwBadRequest.
	protected void executeCreatePdbQuery(PdbCreationRequest pdbRequest, String createPdbSql) {
		try {
			CallableStatement createPluggable = sqlDeps.conn.prepareCall(createPdbSql);
			if(pdbRequest.getAdminPassword() != null ) {
				createPluggable.setString(1, pdbRequest.getAdminPassword());
			} else if(pdbRequest.getKeystorePassword() != null){
				createPluggable.setString(1, pdbRequest.getKeystorePassword());
			}
			createPluggable.execute();
		} catch (SQLException e) {
			throwBadRequest(e);
		}
	}

}
