/*
 * Handles changes to one pluggable database addressed by name: PATCH opens, closes or unplugs it,
 * and DELETE drops it. Each handler first builds a PdbUpdateRequest, from the JSON body for PATCH
 * or from the matched URI parameters for DELETE. It then fills in the PDB name and, when the PDB
 * is currently open, the close flag. Next it renders SQL from one of four tash templates. A dry
 * run sends that script back as JSON; otherwise the script runs on the CDB connection held in
 * sqlDeps and the response status and headers are set.
 */
package oracle.dbtools.dbapi.pluggable;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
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
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

/**
 * The :pdb_name segment of the URI becomes the pdb_name parameter that both handlers read; access
 * requires the DB API privilege and is switched by the two named configuration settings.
 */
@Dispatches(@PathTemplate(methods = { "GET", "PATCH", "DELETE" }, value = PdbLifeCycleUpdateServlet.URI))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@IntroducedSince("24.2.0")
@DisabledBy("database.api.management.services.disabled")
@Provides(HttpServlet.class)
@EnabledBy("database.api.enabled")
public class PdbLifeCycleUpdateServlet extends DbAdminServlet
{

    private final ObjectMapper                  jsonMapper;
    private final Resource                      unplugPdbTashResource;
    private final Resource                      closePdbTashResource;
    private final Resource                      openPdbTashResource;
    private final Resource                      deletePdbTashResource;
    private final IOStreams                     streams;
    private final TashTemplates                 tashTemplates;

    public static final String                  URI                   = "/database/pdbs/:pdb_name";

    private static final String                 UNPLUG_PDB_TASH       = "oracle/dbtools/dbapi/pluggable/dbms_unplug_pdb_job.tash";
    private static final String                 CLOSE_PDB_TASH        = "oracle/dbtools/dbapi/pluggable/close_pluggable.tash";
    private static final String                 OPEN_PDB_TASH         = "oracle/dbtools/dbapi/pluggable/open_pluggable.tash";
    private static final String                 DELETE_PDB_TASH       = "oracle/dbtools/dbapi/pluggable/delete_pluggable.tash";

    @Inject
    public PdbLifeCycleUpdateServlet(final PathTemplates pathTemplates, final CDBSQLDependencies sqlDeps,
            final ResourceModuleDelegates resourceModules, final ClassLoaderResources classLoaderResources,
            final IOStreams streams, final TashTemplates tashTemplates, final ObjectMapper jsonMapper, final Log log)
    {
        super(pathTemplates, sqlDeps, resourceModules, log);
        this.tashTemplates = tashTemplates;
        this.jsonMapper = jsonMapper;
        // Each template resource is looked up once here and shared by every later request.
        this.unplugPdbTashResource = classLoaderResources.get(UNPLUG_PDB_TASH);
        this.closePdbTashResource = classLoaderResources.get(CLOSE_PDB_TASH);
        this.openPdbTashResource = classLoaderResources.get(OPEN_PDB_TASH);
        this.deletePdbTashResource = classLoaderResources.get(DELETE_PDB_TASH);

        this.streams = streams;
    }

    @Override
    public String getXMLResources()
    {
        return "META-INF/modules/dbapi/sections/pluggable_database/database.pdbs.v2.xml";
    }

    // DELETE reads no body; the builder validates pdb_name and parses including_datafiles,
    // keep_datafiles, force and dryrun from the template parameters, rejecting the request when
    // both data-file flags are true.
    @Override
    protected void doDelete(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
    {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        final MultiMap<String, String> params = uriTemplate.parameters();
        final PdbUpdateRequest pdbRequest = PdbUpdateRequest.buildDeletionRequest(params);
        // Close pdb before deleting
        if(isPdbOpen(pdbRequest.getPdbName()))
        	pdbRequest.setClosePdb(true);
        String deletePdbSql = generateScriptFromTash(deletePdbTashResource, pdbRequest, streams, tashTemplates);
        // Collapses runs of newlines left by template rendering, e.g. "A\n\n\nB" becomes "A\nB".
        deletePdbSql = deletePdbSql.replaceAll("\\n+", "\n");
        if (pdbRequest.isDryrun())
            sendJsonResponse(resp, deletePdbSql);
        else
        {
            // The 204 status is set before the script runs, so it is the status left in place if
            // execution completes normally.
            resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
            executeQuery(resp, deletePdbSql);
        }
    }
    
    
    // The body is deserialized through PdbUpdateRequest.Builder; the name from the URI and the
    // close flag are filled in afterwards, because the templates need them and the body does not
    // carry them.
    @Override
    protected void doPatch(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
    {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        final MultiMap<String, String> params = uriTemplate.parameters();
        final String pdbName = params.get(PdbUpdateRequest.PDB_NAME);
        PdbUpdateRequest pdbRequest = null;
        try
        {
            pdbRequest = jsonMapper.readValue(req.getInputStream(), PdbUpdateRequest.class);
        }
        catch (final Exception e)
        {
            // Jackson wraps exceptions thrown inside builder setters, so the setters' own
            // BadRequestException is unwrapped to keep its specific message; any other failure
            // becomes a generic bad request.
            final Throwable cause = e.getCause();
            if (cause != null && cause instanceof BadRequestException)
                throw (BadRequestException) cause;
            throwBadRequest(e);
        }
        // Guards against deserialization producing no object at all, such as a body of JSON null.
        if (pdbRequest == null)
            throw new BadRequestException(Reason.reason("request",
                    new TranslatableMessage(DBAPIMessages.class, "ParameterIsRequired", "Invalid request parameters",
                            new Object[] { PdbUpdateRequest.PDB_REQUEST })));
        // The name ends up in the generated script, so check it like the deletion path does
        if (pdbName != null)
            ParameterValidateHelper.validateRestrictNames(pdbName, PdbUpdateRequest.PDB_NAME);
        pdbRequest.setPdbName(pdbName);
        // The open state is queried only when the client gave no close_pdb value, so an explicit
        // true or false is never overridden.
        if (pdbRequest.getClosePdb() == null && isPdbOpen(pdbName))
        	pdbRequest.setClosePdb(true);
        resp.setStatus(HttpServletResponse.SC_OK);
        // Unplug is checked before state; build() already rejects a body that sets both, because
        // each adds to the same counter.
        if (pdbRequest.getUnplugFileName() != null)
        {
            processUnplugPDB(req, resp, pdbRequest);
            return;
        }
        else if (pdbRequest.getState() != null)
        {
            String updatePdbSql = "";
            // setState stores the value in upper case as OPEN or CLOSE, so any value other than
            // OPEN selects the close template.
            if (pdbRequest.getState().equalsIgnoreCase(PdbUpdateRequest.PdbState.OPEN.toString()))
                updatePdbSql = generateScriptFromTash(openPdbTashResource, pdbRequest, streams, tashTemplates);
            else
                updatePdbSql = generateScriptFromTash(closePdbTashResource, pdbRequest, streams, tashTemplates);
            updatePdbSql = updatePdbSql.replaceAll("\\n+", "\n");
            if (pdbRequest.isDryrun())
                sendJsonResponse(resp, updatePdbSql);
            else
            {
                executeQuery(resp, updatePdbSql);
                // With drop_pdb the resource is gone, so 204 is returned; otherwise the response
                // points back at this same PDB URI.
                if (pdbRequest.isDropPdb())
                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                else
                {
                    final String absoluteLocation =  UriRequest.uriRequest(req).getAbsoluteLocation();
                    resp.setHeader("location", absoluteLocation);
                    InternalHeaders.FORWARD.set(resp, absoluteLocation);
                }
            }
            return;
        }
        // Reached when the body sets neither unplug_file_name nor state, so there is nothing to
        // do.
        throw new BadRequestException(Reason.reason("request",
                new TranslatableMessage(DBAPIMessages.class, "ParameterIsRequired", "Invalid request parameters",
                        new Object[] { PdbUpdateRequest.PDB_REQUEST })));
    }

    // Unplugging runs as a job: the response is 202 with a location pointing to the job, whose
    // name build() generated because an unplug file was given.
    private void processUnplugPDB(final HttpServletRequest req, final HttpServletResponse resp,
            final PdbUpdateRequest pdbRequest) throws IOException
    {
        String updatePdbSql = "";
        updatePdbSql = generateScriptFromTash(unplugPdbTashResource, pdbRequest, streams, tashTemplates);
        updatePdbSql = updatePdbSql.replaceAll("\\n+", "\n");
        final String jobLink = buildPdbsJobLink(req, pdbRequest.getJobName());
        log.info("jobLink :" + jobLink);
        if (pdbRequest.isDryrun())
            sendJsonResponse(resp, updatePdbSql);
        else
        {
            // The 202 status is set before the call; executeUnplugPdbQuery converts an
            // SQLException into a bad request.
            resp.setStatus(HttpServletResponse.SC_ACCEPTED);
            executeUnplugPdbQuery(updatePdbSql);
            resp.setHeader("location", jobLink);
            // The job_status flag decides between forwarding to the job link and returning a short
            // acceptance message.
            if (pdbRequest.getJobStatus())
                InternalHeaders.FORWARD.set(resp, jobLink);
            else
                sendJsonResponse(resp, "Request accepted.");
        }
    }

    protected void executeUnplugPdbQuery(final String unPlugPdbSql)
    {
        try
        {
            final CallableStatement unplugPluggable = sqlDeps.conn.prepareCall(unPlugPdbSql);
            unplugPluggable.execute();
        }
        catch (final SQLException e)
        {
            throwBadRequest(e);
        }
    }
    
    // Reports whether the PDB is mounted in a readable mode, using the first GV$PDBS row for the
    // name.
    public boolean isPdbOpen(final String pdbName)
    {
    	try
        {
    		try (final PreparedStatement stmt = sqlDeps.conn
                    .prepareStatement("SELECT OPEN_MODE FROM GV$PDBS WHERE NAME = ? ")) 
    		{
    	        // Names are matched in upper case, e.g. "sales" is looked up as "SALES".
    	        stmt.setString(1, pdbName.toUpperCase());
    	        try (ResultSet rs = stmt.executeQuery()) 
    	        {
    	            if (rs.next()) 
    	            {
    	                final String openMode = rs.getString(1);
    	                // Both "READ WRITE" and "READ ONLY" contain READ; "MOUNTED" does not, so a
    	                // mounted PDB counts as closed.
    	                return openMode.contains("READ");
    	            }
    	            else 
    	            {
    	            	// No row means no PDB by that name, which is reported as an invalid
    	            	// pdb_name.
    	            	throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "InvalidParameter", "Invalid request parameters", new Object[] { PdbUpdateRequest.PDB_NAME })));
    	            }
    	        }
    		}
        }
        catch (SQLException e)
        {
        	// A query failure is logged and treated as not open, so the request goes on without
        	// adding a close step.
        	log.severe("cannot retrieve database info");
            log.severe(e.getMessage());
            return false;
        }
    }
}
