/*
 * Serves pluggable database snapshot operations by turning each request into a PdbSnapshotRequest
 * and running the SQL that it builds. DELETE and POST take the snapshot name from the path, while
 * PUT reads a JSON body. All three set the success status first and then pass the response to the
 * inherited executeQuery along with the statement text. PUT can instead return the generated
 * statement as JSON without running it. No doGet is defined here, and getXMLResources names the
 * resource module that the base class is given.
 */
package oracle.dbtools.dbapi.pdbsnapshot;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.DbAdminServlet;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

@Dispatches({
    @PathTemplate(
        name = "snapshot",
        value = "/database/snapshots/",
        methods = {"GET", "POST", "PUT"}
    ),
    @PathTemplate(
        name = "snapshotWithName",
        value = "/database/snapshots/:snapshotName",
        methods = {"GET", "POST", "DELETE"}
    )
})

@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@IntroducedSince("22.3.0")
@Provides(value=HttpServlet.class)
@EnabledBy("database.api.enabled")
public class PdbSnapshotServlet extends DbAdminServlet {

    // Used only by doPut to bind the request body to PdbSnapshotRequest.
    private final ObjectMapper jsonMapper;

    // Matches the snapshot path template value, the collection route with no name parameter.
    public static final String URI = "/database/snapshots/";
    // Matches the snapshotWithName template, and :snapshotName is read back through
    // PathTemplateMatch.parameters().
    public static final String SNAPSHOTURI = "/database/snapshots/:snapshotName";
    // Classpath location returned by getXMLResources.
    private static final String SNAPSHOT_XML_RESOURCE_MODULE = "META-INF/modules/dbapi/sections/snapshot/database.pluggable.snapshot.xml";
    private static final long serialVersionUID = -7091278039359918839L;

    @Inject
    public PdbSnapshotServlet(
            PathTemplates pathTemplates,
            PDBSQLDependencies sqlDeps,
            ResourceModuleDelegates resourceModules,
            ObjectMapper jsonMapper,
            Log log) {
        super(pathTemplates, sqlDeps, resourceModules, log);
        this.jsonMapper = jsonMapper;
    }

    @Override
    public String getXMLResources() {
        return SNAPSHOT_XML_RESOURCE_MODULE;
    }

    // Deletes the named snapshot and responds 204 with no body.
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        String snapshotName = params.get("snapshotName");

        // This check matters only if the route yields no snapshotName, and it rejects the request
        // with 400 before any SQL is built.
        if (snapshotName == null)
            throw new BadRequestException(new Reason[]{Reason.reason("request",
                    new TranslatableMessage(DBAPIMessages.class, "ParameterIsRequired", "Invalid request parameters",
                    new Object[]{"snapshotName"}))});

        PdbSnapshotRequest snapshotRequest = new PdbSnapshotRequest.Builder()
            .setSnapshotName(snapshotName)
            .setOperation(req.getMethod())
            .build();

        // The status is set before executeQuery is handed resp.
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
        executeQuery(resp, snapshotRequest.createQuery().toString());
    }


    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> params = uriTemplate.parameters();
        String snapshotName = params.get("snapshotName");

        PdbSnapshotRequest snapshotRequest = new PdbSnapshotRequest.Builder()
            .setSnapshotName(snapshotName)
            .setOperation(req.getMethod())
            .build();

        resp.setStatus(HttpServletResponse.SC_CREATED);
        executeQuery(resp, snapshotRequest.createQuery().toString());

        // After the statement runs, the absolute request URI goes into the internal forward
        // header.
        final UriRequest uri = UriRequest.uriRequest(req);
        InternalHeaders.FORWARD.set(resp, uri.getAbsoluteLocation());
    }


    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PdbSnapshotRequest snapshotRequest;

        try {
            snapshotRequest = jsonMapper.readValue(req.getInputStream(), PdbSnapshotRequest.class);
        }
        catch (JsonMappingException e) {
            Throwable throwable = e.getCause();
            if (throwable instanceof BadRequestException)
                throw (BadRequestException)throwable;
            else
                throw new BadRequestException(e, new Reason[]{Reason.reason("request",
                        new TranslatableMessage(DBAPIMessages.class, "InvalidFormatException", "Invalid request parameters",
                        new Object[0]))});
        }

        // The method is set explicitly because the JSON body cannot be relied on to carry it.
        snapshotRequest.setOperation(HttpMethod.PUT.method());
        String statement = snapshotRequest.createQuery().toString();

        // getScript is a Boolean that may be null, so a missing property counts as false and the
        // statement is executed.
        if (snapshotRequest.getGetScript() != null && snapshotRequest.getGetScript()) {
            resp.setContentType(ContentTypes.JSON.mediaType());
            final ServletOutputStream os = resp.getOutputStream();
            final JSONStreams jsonStreams = new JSONStreamsProvider();
            // The JSON is built in memory and printed in one write, so the response body is
            // {"statementText": statement}, with the default status and no execution.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final JSONWriter jsonWriter = jsonStreams.jsonWriter(bos);

            jsonWriter.startObject();
            jsonWriter.propertyName("statementText");
            jsonWriter.value(statement);
            jsonWriter.endObject();
            jsonWriter.flush();

            os.print(bos.toString());
            os.flush();
        }
        else {
            // As in DELETE, 204 is set before executeQuery receives resp.
            resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
            executeQuery(resp, statement);
        }

    }
}
