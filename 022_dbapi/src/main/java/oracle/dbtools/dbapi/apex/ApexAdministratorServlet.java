package oracle.dbtools.dbapi.apex;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangManifestObject;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.extension.apex.core.apexlang.APEXApplicationInstallOverrides;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangImporter;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangManifestGenerator;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangTranspiler;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.util.Pair;
import oracle.jdbc.OracleConnection;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

@BelongsTo("ords-db-api")
@IntroducedSince("23.1.0")
@Dispatches({
        @PathTemplate(name = ApexAdministratorServlet.EXPORT, value = ApexAdministratorServlet.EXPORT_URI, methods = {"GET", "POST"}),
        @PathTemplate(name = ApexAdministratorServlet.IMPORT_WITH_APPID, value = ApexAdministratorServlet.IMPORT_WITH_APPID_URI, methods = {"PUT", "DELETE"})
})
@Provides(HttpServlet.class)
@EnabledBy("database.api.enabled")
public class ApexAdministratorServlet extends HttpServlet {

    public final ResourceModuleDelegate delegate;

    protected final SQLDependencies sqlDeps;

    protected final PathTemplates pathTemplates;
    private final ObjectMapper jsonMapper;

    private final Resource exportTashResource;

    private final Resource importTashResource;
    
    private final Resource deleteTashResource;

    private final IOStreams streams;

    private final TashTemplates tashTemplates;

    private final Log log;
    
    private static String apexVersion;
    // APEXLang import is only supported for APEX 25.1+
    private static final String SUPPORTED_APEXLANG_IMPORT_APEX_VERSION = "25.1";

    private static final String SUPPORTED_ORDS_DB_API_APEX_VERSION = "22.1";
    public static final String URI = "/apex/";
    public static final String EXPORT_URI = URI + "applications/:application_id";
    public static final String WORKSPACES_URI = URI + "workspaces/";
    public static final String IMPORT_WITH_APPID_URI = WORKSPACES_URI + ":workspace_name/applications/:application_id";

    public static final String EXPORT = "export";

    public static final String IMPORT_WITH_APPID = "importWithAppId";


    private static final String APEX_XML_RESOURCE_MODULE = "META-INF/modules/dbapi/sections/apex/apex_application.xml";

    private static final String APEX_EXPORT_TASH = "oracle/dbtools/dbapi/apex/apex_export.tash";

    private static final String APEX_IMPORT_TASH = "oracle/dbtools/dbapi/apex/apex_import.tash";
    
    private static final String APEX_DELTE_TASH = "oracle/dbtools/dbapi/apex/apex_delete.tash";
    @Inject
    public ApexAdministratorServlet(final PathTemplates pathTemplates,
                                    final PDBSQLDependencies sqlDeps,
                                    final ResourceModuleDelegates resourceModules,
                                    final ClassLoaderResources classLoaderResources,
                                    final IOStreams streams,
                                    final TashTemplates tashTemplates,
                                    final ObjectMapper jsonMapper,
                                    final Log log
    ) {
        this.pathTemplates = pathTemplates;
        this.sqlDeps = sqlDeps;
        try {
            this.delegate = resourceModules.using(getXMLResources());
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
        this.log = log;
        this.tashTemplates = tashTemplates;
        this.jsonMapper = jsonMapper;
        this.exportTashResource = classLoaderResources.get(APEX_EXPORT_TASH);
        this.importTashResource = classLoaderResources.get(APEX_IMPORT_TASH);
        this.deleteTashResource = classLoaderResources.get(APEX_DELTE_TASH);
        this.streams = streams;
    }

    @Override
    public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        if(!(req instanceof HttpServletRequest))throw new ServletException("non-HTTP request or response");
        HttpServletRequest request = (HttpServletRequest)req;
        // A plain GET with no export_format is first offered to the resource module; only if it
        // does not handle the request do the version check and the doGet export path run. Any
        // other method, or a GET with export_format, always goes to the servlet handlers.
        boolean isDelegatedToResourceModule = request.getMethod().equals("GET") && request.getParameter("export_format") == null && this.delegate.service(req, resp);
        if (!isDelegatedToResourceModule) {
        	// Every request handled by this servlet needs APEX 22.1 or later; APEXLang import
        	// checks again for 25.1.
        	checkApexVersion(SUPPORTED_ORDS_DB_API_APEX_VERSION);
            super.service(req, resp);
        }
    }

	
    protected void apexLangImport(InputStream importData, ApexImportAppRequest apexImportRequest) {
    	checkApexVersion(SUPPORTED_APEXLANG_IMPORT_APEX_VERSION);

    	try {

    		APEXLangTranspiler transpiler = new APEXLangTranspiler();

    		BigDecimal workspaceId = getWorkspaceId(apexImportRequest.getWorkspaceName());

    		APEXLangCompilationResult result;

    		// A .apex body needs a manifest built from the target workspace, application id and
    		// APEX version before it can be transpiled; a ZIP body is transpiled from the stream
    		// on its own.
    		if (apexImportRequest.isAPEXLangFileType())
    		{
    			// Fetch the import manifest
    			APEXLangManifestGenerator.Builder builder = new APEXLangManifestGenerator.Builder();
    			builder.workspaceId(workspaceId);
    			builder.applicationId(new BigDecimal(apexImportRequest.getApplicationId()));
    			builder.apexVersion(apexVersion);
    			builder.setFromConnection(sqlDeps.conn);

    			APEXLangManifestGenerator generator = builder.build();
    			APEXLangManifestObject manifest = generator.generate();
    			String apexLangStr = streams.asString(importData);

    			// Transpile to PLSQL
    			result = transpiler.transpile("application.apex", apexLangStr, manifest);


    		}
    		else if (apexImportRequest.isZipFileType())
    		{
    			result = transpiler.transpile(importData);

    		}
    		else
    		{
    			//this should never happen
    			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "APEXlangInvalidContentTypeHeader", "Invalid request parameters", new Object[] {"application/apex","application/zip"})));

    		}


    		// Any transpile error stops the import before any PL/SQL runs.
    		if (result.getErrors().length != 0)
    		{
    			throw new BadRequestException(new Exception(transpiler.formatErrors(result.getErrors())));
    		}

    		//Import the PLSQL output from APEXLang
    		APEXApplicationInstallOverrides overrides = APEXApplicationInstallOverrides.builder().applicationId(new BigDecimal(apexImportRequest.getApplicationId())).workspaceId(workspaceId).build();    
    		ScriptRunnerContext ctx = new ScriptRunnerContext();
    		ctx.putProperty("script.runner.using.systemout", true);
    		APEXLangImporter importer =  new APEXLangImporter( sqlDeps.conn,ctx, overrides);

    		String impResult = importer.executePLSQL(result.getPlsqlOutput());
    		//Strip the completion message; anything left may be an error

    		impResult = impResult.replace(ApexMessages.getString("PLSQL_COMPLETED"), "");


    		if (!impResult.isEmpty() && !impResult.isBlank())
    		{
    			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "APEXlangImportError", "Invalid request parameters", new Object[] {impResult})));
    		}

    	}
    	catch (Exception e)
    	{

    		log.info(e.getMessage());
    		throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
    	}
    }

    public String getXMLResources() {
        return APEX_XML_RESOURCE_MODULE;
    }

    /**
     * GET /apex/applications/:application_id
     * export the application with given application_id
     * return the script files for application export
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        ApexExportAppRequest apexExportRequest = ApexExportAppRequest.buildApexExportRequest(params, null, null);
        String exportSql = generateScriptFromTash(exportTashResource, apexExportRequest);
        executeExport(resp, apexExportRequest, exportSql);

    }

    /**
     * PUT /apex/workspaces/:workspace_name/applications/:application_id
     * import the application file into the given workspace
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        String workspace = params.get("workspace_name");
        String applicationId = params.get("application_id");
        ApexImportAppRequest apexImportRequest =
                new ApexImportAppRequest.Builder().setWorkspaceName(workspace).setApplicationId(applicationId).setFileType(req.getContentType()).build();
        importFile(req, apexImportRequest);
        resp.setStatus(HttpServletResponse.SC_CREATED);//201
        UriRequest uri = UriRequest.uriRequest(req);
        String originalURL = uri.getAbsoluteLocation();
        // After a successful import the client is forwarded to the GET export URL for the new
        // application when the path holds an id, and otherwise back to the import URL.
        if (applicationId != null) { //app_id exists on path, construct get application and forward
            String newURI = extractGetApplicationURL(applicationId, originalURL);
            InternalHeaders.FORWARD.set(resp, newURI);
        } else {  //no app_id on path, cannot construct new URL path, forward to import app
            InternalHeaders.FORWARD.set(resp, originalURL);
        }
    }

    private String extractGetApplicationURL(String applicationId, String originalURL) {
        int workspaceIndex = originalURL.indexOf(WORKSPACES_URI); //workspace_name
        int applicationIndex = originalURL.indexOf("/applications/" + applicationId); //application_id
        // Keeps everything before "/workspaces/" and everything from "/applications/<id>" on,
        // dropping the workspace segment. Example: ".../apex/workspaces/DEV/applications/100"
        // becomes ".../apex/applications/100". WORKSPACES_URI.indexOf("workspaces") is 6, so the
        // cut is at workspaceIndex + 5, the "/" after "apex"; if either indexOf returns -1 the
        // substrings are wrong or throw.
        return originalURL.substring(0, (workspaceIndex + WORKSPACES_URI.indexOf("workspaces") - 1)) + originalURL.substring(applicationIndex);

    }

    /**
     * POST /apex/applications/:application_id
     * export application with a json payload
     * 'application_id' parameter from query path
     * components and with_runtime_instances parameters from the payload
     * return the script files for application export
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        ApexExportAppRequest apexExportRequestBody = null;
        try {
            // A body that fails to parse is treated the same as a missing body: both give the
            // EmptyPayload error below.
            apexExportRequestBody = jsonMapper.readValue(req.getInputStream(), ApexExportAppRequest.class);
        } catch (Exception ex) {
            //do nothing here, catch it with null check
        }
        if (apexExportRequestBody == null) {
            throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "EmptyPayload", "Invalid request parameters")));

        }
        // Only components and with_runtime_instances are taken from the body; the application id
        // comes from the path.
        ApexExportAppRequest apexExportRequest = ApexExportAppRequest.buildApexExportRequest(params, apexExportRequestBody.getComponents(), apexExportRequestBody.getWithRuntimeInstances());
        resp.setStatus(HttpServletResponse.SC_OK);
        String exportSql = generateScriptFromTash(exportTashResource, apexExportRequest);
        executeExport(resp, apexExportRequest, exportSql);

    }

    /**
     * DELETE /apex/workspaces/:workspace_name/applications/:application_id
     * delete the application from the workspace with the given name
     */
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) {
        final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        String workspace = params.get("workspace_name");
        String applicationId = params.get("application_id");
        ApexApplicationRequest apexDeleteRequest = new ApexApplicationRequest.Builder<>().setWorkspaceName(workspace).setApplicationId(applicationId).build();
        String deleteSql = generateScriptFromTash(deleteTashResource, apexDeleteRequest);
        deleteApplication(apexDeleteRequest,deleteSql);
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);

    }

    /**
     * Check to see if the installed APEX version is at least the given version
     */
    private void checkApexVersion(String supportedVersion) {
        try {
            // apexVersion is only read here, never assigned in this class, so while it stays null
            // each check queries apex_release again.
            String apex = apexVersion == null ? getApexVersion() : apexVersion;
            // Hyphens are removed before parsing, so a release string like "24.2-1" is compared as
            // "24.21".
            String cleanversion = apex.replaceAll("-", "");
            Version source = new Version(cleanversion);

            Version versionSupport = new Version(supportedVersion);
            // Requests on an older APEX are rejected as bad requests, not as server errors.
            if (source.compareTo(versionSupport) < 0)
            {
            	log.info("apex version:"+ apex);
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ApexVersionInvalid", "Invalid request parameters")));

            }
        } catch (SQLException e) {

            throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
        }
    }

    

    protected void importFile(HttpServletRequest request, ApexImportAppRequest apexImportRequest) {
        // Start timing here
        Instant start = Instant.now();

        try (BufferedInputStream importData = new BufferedInputStream(request.getInputStream()))
        {
            // Mark the current position with a large enough read limit for big files
            importData.mark(Integer.MAX_VALUE);

            // Check if the file is an APEXLang file based on content type or ZIP file content
            Boolean isAPEXlang = apexImportRequest.isAPEXLangFileType() ||
                    (apexImportRequest.isZipFileType() && zipContainsAPEXlang(importData));
            
            // Reset the stream after zipContainsAPEXlang reads it
            importData.reset();

            if (isAPEXlang) {
                apexLangImport(importData, apexImportRequest);
            } else {
                String importSql = generateScriptFromTash(importTashResource, apexImportRequest);
                sqlImport(importData, apexImportRequest, importSql);
            }
        } catch (IOException e) {
            log.info(e.getMessage());
            throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", 
                    "Invalid request parameters", new Object[] {e.getMessage()})));
        } finally {
            // Stop timing here
            Instant finish = Instant.now();
            long timeElapsed = Duration.between(start, finish).toMillis();
            log.fine("import file takes:" + timeElapsed);
        }
    }



    protected void sqlImport(InputStream importData, ApexImportAppRequest apexImportRequest, String importSql)
            throws IOException {
        // Read all bytes from importData
        byte[] importdataBytes = importData.readAllBytes();
        // Check if file is empty
        if (importdataBytes.length < 1) {
            throw new BadRequestException(Reason.reason("request",
                    new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters",
                            new Object[]{"file is empty"})));
        }

        // The workspace name is bound twice, at positions 1 and 2, to suit the import template's
        // placeholders.
        try (CallableStatement importStmt = sqlDeps.conn.prepareCall(importSql)) {
            importStmt.setString(1, apexImportRequest.getWorkspaceName());
            importStmt.setString(2, apexImportRequest.getWorkspaceName());
            String applicationId = apexImportRequest.getApplicationId();
            if (applicationId != null) {
                importStmt.setBigDecimal(3, new BigDecimal(applicationId));
            }

            // Create BLOB and set the file bytes
            Blob impprtDataBlob = sqlDeps.conn.createBlob();
            impprtDataBlob.setBytes(1, importdataBytes);

            // Set the BLOB parameter position depending on whether applicationId is bound
            importStmt.setBlob(applicationId == null ? 3 : 4, impprtDataBlob);

            // Check if it's a ZIP file and set another parameter accordingly
            if (apexImportRequest.isZipFileType()) {
                // A ZIP upload binds the same BLOB a second time, one slot after the first, so the
                // import template for ZIP files must have that extra placeholder.
                importStmt.setBlob(applicationId == null ? 4 : 5, impprtDataBlob);
            }

            importStmt.execute();
        } catch (SQLException e) {
            log.info(e.getMessage());
            throw new BadRequestException(Reason.reason("request",
                    new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters",
                            new Object[]{e.getMessage()})));
        }
    }




    protected void executeExport(HttpServletResponse response, ApexExportAppRequest apexExportRequest, String exportSql) {

        try (CallableStatement statement = getExportStmt(exportSql, apexExportRequest);) {

            statement.execute();
            Array array = (Array) statement.getObject(1);
            Object[] l_result = (Object[]) array.getArray();
            // With split enabled all files go into one ZIP attachment named after the application
            // id; otherwise each file is written straight to the response.
            if (apexExportRequest.getSplit().getValue()) {
                response.setContentType("application/x-zip-compressed");
                response.addHeader("Content-Disposition", "attachment; filename=" + apexExportRequest.getApplicationId() +".zip");
                try (ZipArchiveOutputStream zos = new ZipArchiveOutputStream(response.getOutputStream())){                	
                    for (Object l_tmp : l_result) {
                        Pair<String, String> sqlInfo = getSqlFile(l_tmp);
                        ZipArchiveEntry entry = new ZipArchiveEntry(sqlInfo.second());
                        zos.putArchiveEntry(entry);
                        zos.write(sqlInfo.first().getBytes(StandardCharsets.UTF_8));
                    }
                    // Only the last archive entry is closed explicitly; each putArchiveEntry
                    // follows the previous entry's write.
                    zos.closeArchiveEntry();

                } catch (IOException e) {
                	log.fine(e);
                    throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
                }
            } else {
                // Content type, disposition and writer are set per file, but the writer is closed
                // after the first file, so only a single-file result reaches the client cleanly.
                for (Object l_tmp : l_result) {
                    Pair<String, String> sqlInfo = getSqlFile(l_tmp);
                    response.setContentType("application/sql");
                    response.setHeader("Content-Disposition", "attachment; filename=" + sqlInfo.second());
                    try (PrintWriter writer = response.getWriter()) { //will close automatically
                        writer.write(sqlInfo.first());
                        writer.flush();
                    } catch (IOException e) {
                        throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
                    }
                }

            }

        } catch (SQLException e) {
            throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
        }
    }

    private Pair<String, String> getSqlFile(Object l_tmp) throws SQLException {
        Struct l_rec = (Struct) l_tmp;
        // Struct attribute 0 is the file name and attribute 1 its CLOB content; the Pair returned
        // is (content, name).
        String l_name = (String) l_rec.getAttributes()[0];
        Clob l_contents = (Clob) l_rec.getAttributes()[1];
        log.fine("export file length = " + l_contents.length());
        // Reads the whole CLOB; the length is cast to int, so contents over Integer.MAX_VALUE
        // characters are truncated by the cast.
        String sqlcontent = l_contents.getSubString(1, (int) l_contents.length());
        return new Pair<>(sqlcontent, l_name);
    }

   

    protected boolean deleteApplication(ApexApplicationRequest apexRequest, String deleteSql) {
        try (CallableStatement call = sqlDeps.conn.prepareCall(deleteSql)) {
            call.setString(1, apexRequest.getWorkspaceName());
            String applicationId = apexRequest.getApplicationId();
            // Without an application id only the workspace is bound, so the delete template must
            // then have a single placeholder.
            if (applicationId != null) {
                call.setBigDecimal(2, new BigDecimal(apexRequest.getApplicationId()));
            }
            return call.execute();
        } catch (SQLException e) {
            throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] {e.getMessage()})));
        }
    }


    protected String generateScriptFromTash(Resource resource, Object request) {
        try {
            // The template file is read and rendered on every request; the request object's
            // properties fill the template.
            String scriptTash = streams.asString(resource.inputStream());
            TashTemplate template = tashTemplates.template(scriptTash, null);
            String script = template.render(request);
            log.finer("Generate script to run..." + System.lineSeparator() + script);
            return script;
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
    }

    private CallableStatement getExportStmt(String p_stmt, ApexExportAppRequest apexExportRequest) throws SQLException {
        log.fine(p_stmt.replace("\n", "\n  "));

        CallableStatement exportStmt = sqlDeps.conn.prepareCall(p_stmt);

        // set out parameter
        exportStmt.registerOutParameter(1, Types.ARRAY, "PUBLIC.APEX_T_EXPORT_FILES");

        exportStmt.setBigDecimal(2, new BigDecimal(apexExportRequest.getApplicationId()));
        exportStmt.setString(3, apexExportRequest.getExportType());
        exportStmt.setString(4, apexExportRequest.getSplit().toString());
        exportStmt.setString(5, apexExportRequest.getWithDate().toString());
        exportStmt.setString(6, apexExportRequest.getWithIrPublicReports().toString());
        exportStmt.setString(7, apexExportRequest.getWithIrPrivateReports().toString());
        exportStmt.setString(8, apexExportRequest.getWithIrNotifications().toString());
        exportStmt.setString(9, apexExportRequest.getWithTranslations().toString());
        exportStmt.setString(10, apexExportRequest.getWithPkgAppMapping().toString());
        exportStmt.setString(11, apexExportRequest.getWithOriginalIds().toString());
        exportStmt.setString(12, apexExportRequest.getWithNoSubscriptions().toString());
        exportStmt.setString(13, apexExportRequest.getWithComments().toString());
        exportStmt.setString(14, apexExportRequest.getWithSupportingObjects());
        exportStmt.setString(15, apexExportRequest.getWithAclAssignments().toString());
        exportStmt.setString(16, apexExportRequest.getWithAuditInfo());

        // Parameters 1 through 16 are fixed; the components array and the runtime-instances array
        // each take the next free slot only when non-empty. With both present they sit at 17 and
        // 18; with only runtime instances, that array lands at 17, so the export template must
        // agree on which placeholders exist.
        int index = 16;
        OracleConnection oracleConnection = JDBCTypes.downcast(sqlDeps.conn, OracleConnection.class);
        if (apexExportRequest.getComponents() != null && apexExportRequest.getComponents().length > 0) {
            Array componentsArray = oracleConnection.createOracleArray("PUBLIC.APEX_T_VARCHAR2", apexExportRequest.getComponents());
            index++;
            exportStmt.setArray(index, componentsArray);

        }
        if (apexExportRequest.getWithRuntimeInstances() != null && apexExportRequest.getWithRuntimeInstances().length > 0) {
            Array runtimeInstancesArray = oracleConnection.createOracleArray("PUBLIC.APEX_T_VARCHAR2", apexExportRequest.getWithRuntimeInstances());
            index++;
            exportStmt.setArray(index, runtimeInstancesArray);
        }

        return exportStmt;
    }

    protected String getApexVersion() throws SQLException {
        final String sqlProc = "select version_no from apex_release";
        try (PreparedStatement stmt = sqlDeps.conn.prepareStatement(sqlProc);
                ResultSet rs = stmt.executeQuery();
            ) {
            if (rs.next()) {
                return rs.getString(1);
            }
        }
        // No row in apex_release is reported as an unsupported APEX version.
        throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ApexVersionInvalid", "Invalid request parameters")));
    }
    
    protected boolean zipContainsAPEXlang(InputStream zip) throws IOException
    {
    	ZipInputStream zipStream = new ZipInputStream(zip);

    	// Returns at the first matching entry name without reading the rest; the caller rewinds
    	// the stream afterwards.
    	for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry())
    	{
    		if (APEXLangUtils.isAPEXLangFile(Path.of(entry.getName())))
    		{
    			return true;
    		}
    	}

    	return false;
    }

    protected BigDecimal getWorkspaceId(String workspaceName) throws SQLException
    {
    	// The given name is upper-cased to match workspace; a name with no match gives
    	// ApexWorkspaceNotFound.
    	final String sqlProc = "select workspace_id from apex_workspaces where workspace = UPPER(?)";
    	try (PreparedStatement stmt = sqlDeps.conn.prepareStatement(sqlProc))
    	{
    		stmt.setString(1, workspaceName);
    		try(ResultSet rs = stmt.executeQuery();)
    		{

    			if (rs.next()) {
    				return rs.getBigDecimal(1);
    			}
    		}
    	}
    	throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "ApexWorkspaceNotFound", "Invalid request parameters")));
    }
}
