/*
 * Serves the shared-query page: a GET to the queries path loads a localized HTML template, looks
 * up the saved source and expiry for the query whose URI template arrives in the id request
 * parameter, and returns the template with both values HTML-escaped into its placeholders. The SQL
 * statement is prepared once in the constructor and bound on each request against the injected
 * named connection. Resources are resolved per request from the caller's locale.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.sdw.resources.SDWStaticResources;

/**
 * Shared Queries
 * This represents the HTTP servlet that provides the shared queries static resources
 */
@Provides
@Dispatches(
        @PathTemplate(value = SDWSharedQueries.SDW_UI_BASE + "queries/", methods = "GET")
)
@EnabledBy("feature.sdw")
public class SDWSharedQueries extends HttpServletBase
{
    private final PathTemplates pathTemplates;
    private final ResourcesContainer res;
    private final Log log;
    private final IOStreams streams;
    /**
     * Named "ords" connection shared by all requests; each doGet opens and closes its own query on
     * it but does not close the connection itself.
     */
    private final Connection conn;
    private final JDBCStatements jdbc;
    /**
     * Prepared form of MODULE with its single String parameter, built once and reused by every
     * request.
     */
    private final Statement module;


    /**
     * Returns the handler source and the rounded expiration for a shared alias. Although the joins
     * are LEFT JOINs, the WHERE conditions on template, handler and module columns discard rows
     * where those joins found nothing, so only GET handlers in the named module whose URI template
     * equals :URITEMPLATE are returned.
     */
    private static final String MODULE =    "SELECT SOURCE, (" +
                                            " SELECT ROUND( ORDS_PAR.PAR_EXPIRATION_BY_ALIAS( P_PAR_ALIAS => PAR.ALIAS ) )" +
                                            " FROM DUAL ) AS EXPIRATION" +
                                            " FROM" +
                                            " ORDS_METADATA.USER_ORDS_PAR PAR" +
                                            " LEFT JOIN ORDS_METADATA.USER_ORDS_HANDLERS HANDLERS" +
                                            " ON PAR.HANDLER_ID = HANDLERS.ID" +
                                            " LEFT JOIN ORDS_METADATA.USER_ORDS_TEMPLATES TEMPLATES" +
                                            " ON HANDLERS.TEMPLATE_ID = TEMPLATES.ID" +
                                            " LEFT JOIN ORDS_METADATA.USER_ORDS_MODULES MODULES" +
                                            " ON TEMPLATES.MODULE_ID = MODULES.ID" +
                                            " WHERE" +
                                            " TEMPLATES.URI_TEMPLATE = :URITEMPLATE" +
                                            " AND HANDLERS.METHOD = 'GET'" +
                                            " AND MODULES.NAME = 'com.oracle.dbtools.queries'";

    static final String SDW_UI_BASE = "/_sdw/";
    private static final String URI_TEMPLATE = "URITEMPLATE";
    /**
     * Placeholders in the HTML template; doGet replaces every occurrence of each.
     */
    private static final String CODE = "{{code}}";
    private static final String EXPIRATION_DATE = "{{expiration_date}}";
    private static final long serialVersionUID = -3199046291699191017L;


    @Inject
    SDWSharedQueries(SDWStaticResources resources,
                     final PathTemplates pathTemplates,
                     final IOStreams streams,
                     final Log log,
                     @Named("ords") Connection conn,
                     final JDBCStatements jdbc,
                     final Statements stmts,
                     @Named("feature.sdw") Boolean sdwEnabled) {
        // Resources are looked up relative to the root "/" of the static resource set, and doGet
        // builds its template path against this base.
        this.res = ResourcesContainer.builder(resources).base("/").build();
        this.pathTemplates = pathTemplates;
        this.log = log;
        this.streams = streams;
        this.conn = conn;
        this.jdbc = jdbc;
        // The parameter name here must match both :URITEMPLATE in MODULE and the key bound in
        // doGet.
        this.module = stmts.query().append(MODULE).parameter(URI_TEMPLATE,String.class).build();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        Localization l8n = Localization.choose(req);
        Resources resources = l8n.resources(res);
        TashResources templates = new TashResources(log, resources);
        PathTemplateMatch match = pathTemplates.matchedTemplate(req);
        // Example: for the dispatched pattern "/_sdw/queries/" the base is stripped to give
        // "queries/../shared-queries/index.html", so the page template sits beside the queries
        // path rather than under it.
        String pattern = match.pattern().replace(SDW_UI_BASE,"") + "../shared-queries/index.html";
        TashTemplate template = templates.template(pattern);
        String html = template.toString();
        // These defaults stay empty when no row matches, so an unknown id still yields the page
        // with blank placeholders; with no id at all, the null bound to :URITEMPLATE makes the
        // equality in MODULE match no row.
        String sourceCode = "";
        String expirationDate = "";

        // try-with-resources closes the bound query and its result set even when execution fails.
        try (BindableQuery query = jdbc.query(conn, module)) {
            String URItemplate = req.getParameter("id");
            ImmutableMap<String, Object> parameters = Immutables.maps().builder().add(URI_TEMPLATE, URItemplate).build();
            query.bind(parameters);
            try (ResultSet rs = query.executeQuery()) {
                // Only the first row is read; any further matches are ignored.
                if (rs.next()) {
                    sourceCode = rs.getString("SOURCE");
                    if (sourceCode == null) {
                        sourceCode = "";
                    }
                    expirationDate = rs.getString("EXPIRATION");
                    if (expirationDate == null) {
                        expirationDate = "";
                    }
                }
            }
        }
        catch (SQLException e) {
            // SQL failures are turned into the servlet error response produced by the shared JDBC
            // error handler.
            throw JDBCServletResponseExceptions.handle(e);
        }
        // Replace {{code}} with actual code:
        html = html.replace(CODE,escapeHtml(sourceCode));
        html = html.replace(EXPIRATION_DATE,escapeHtml(expirationDate));

        // The finished page is streamed through the injected copier to the response writer and
        // flushed so it is committed at once.
        StringReader text = new StringReader(html);
        resp.setContentType("text/html");
        streams.copy(text, resp.getWriter());
        resp.flushBuffer();
    }

    /**
     * Escapes the five characters that are significant in HTML text and attributes, and passes
     * null through as null. For example, a<"b" becomes a&lt;&quot;b&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
