/*
 * Serves an Open API catalog of published services. A GET on the bare catalog path goes to the
 * base servlet's doGet, and getCollectionResultSet is overridden here to supply the listed
 * services. A GET with a path below the catalog is handed to either the Swagger 2.0 or the OpenAPI
 * 3.0 generator. A POST reads an Open API document from the body and answers with the SQL that
 * SwaggerImport builds from it, or raises a bad-request error.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PageSize;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.RestServicesMessages;
import oracle.dbtools.rest.metadata.catalog.CatalogServletBase;
import oracle.dbtools.rest.metadata.catalog.ServiceResultSet;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.rest.swagger.SwaggerImport;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

/**
 * Servlet listing published services as an Open API catalog, describing one module below it, and
 * turning a posted Open API document into SQL. The page size of 25 here matches the limit in PAGING.
 */
@Provides(HttpServlet.class)
@Dispatches({ @PathTemplate("/open-api-catalog/"), @PathTemplate(value = "/open-api-catalog/:path*", methods = "GET") })
@PageSize(25)
@Accepts(value = { "application/openapi+json", "application/vnd.oai.openapi+json;version=3.0", "application/json" })
public class SwaggerCatalogServlet extends CatalogServletBase {
    
    // The "ords" connection; each collection request passes it to a new ServiceResultSet.
    private final Connection conn;
    private final IOStreams streams;
    private final PathTemplates paths;
    private final OpenAPIModelGenerator openApi;
    private final SwaggerModelGenerator swagger;
    
    @Inject
    SwaggerCatalogServlet(@Named("ords") Connection conn, ExecutionTimers timers, JDBCPagination pagination, JDBCCollectionResources resources, IOStreams streams, OrdsMetadataLoader metadataLoader,
            PathTemplates paths, OpenAPIModelGenerator openApi, SwaggerModelGenerator swagger) {
        // Static fields such as PAGING and METADATA_CATALOG are set when the class initialises, so
        // they are ready here even though they are declared at the end. Catalog items are filtered
        // through SwaggerResource, and the collection is built without metadata and as
        // non-editable.
        super(timers.timer(METADATA_CATALOG), pagination, PAGING,
              resources.collection().hasMetadata(false).editable(false).itemFilter(new SwaggerResource()).pageSize(PAGING.limit()).pageSize(0).build(), metadataLoader);
        this.conn = conn;
        this.streams = streams;
        this.paths = paths;
        this.openApi = openApi;
        this.swagger = swagger;
    }

    // A module's path below the catalog is described by the generator the request accepts: Swagger
    // 2.0 when asked for it, OpenAPI 3.0 otherwise.
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The path parameter exists only when the request matched the ":path*" template. The bare
        // "/open-api-catalog/" template leaves it null, which selects the catalog listing.
        final String path = paths.matchedTemplate(req).parameters().get("path");
        if (path == null) {
            super.doGet(req, resp);
        } else {
            (swagger.canTransformRequest(req) ? swagger : openApi).handleMetadata(req, resp, "/" + path);
        }
    }

    // Keeps one service per module, the first one met for each moduleId, and sorts the result by
    // name. The sort is needed because the map's values come back in no set order. For example,
    // services A and B in module 1 and C in module 2 collapse to A and C, listed by name.
    @Override
    protected ResultSet getCollectionResultSet(Map<String, Object> params) {
        //sorted by name
        final List<MetadataLoader.Service> services = getMetadataLoader().getServices().stream()
                .collect(Collectors.toMap(MetadataLoader.Service::moduleId, Function.identity(),(s1, s2) -> s1))
                .values().stream()
                .sorted(Comparator.comparing(MetadataLoader.Service::name))
                .toList();
        // Each row exposes the NAME and BASE_PATH columns.
        return new ServiceResultSet(services, conn, COLUMN_NAMES);
    }

    // POST is the only method this servlet handles on the bare catalog path, since the path
    // template with ":path*" is limited to GET.
    @RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.Authenticated")
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The whole request body is read into one string before any check is made.
        String doc = streams.asString(req.getInputStream());
        // A missing body and a zero-length body both give EmptyPayload. A body of only whitespace
        // is still passed to the importer.
        if(doc != null && !"".equals(doc)) {
            final SwaggerImport importer = new SwaggerImport();
            try {
                String ddl = importer.importSwagger(doc);
                // The SQL content type is set before any bytes are copied, because headers can no
                // longer change once the response is committed.
                resp.setContentType(ContentTypes.SQL.mediaType());
                streams.copy(StreamCopy.toInputStream(ddl), resp.getOutputStream());
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.flushBuffer();
            } catch (Exception nex) {
                // Any exception, whether from parsing the document or from writing the response,
                // becomes the same InvalidFormatException bad request, and the cause is not
                // attached.
                throw new BadRequestException(Reason.reason("request", 
                        new TranslatableMessage(RestServicesMessages.class, "InvalidFormatException", "", new Object[0])));
            }
        } else {
            throw new BadRequestException(Reason.reason("request", 
                    new TranslatableMessage(RestServicesMessages.class, "EmptyPayload", "", new Object[0])));
        }
    }  

    private static final TimingPoint METADATA_CATALOG = new TimingPoint(TimingPoint.FINE_TIMING, "Open-API Catalog");
    // Item-offset paging with a limit of 25 items per page.
    private static final PaginationMetadata PAGING = new PaginationMetadataImpl((long) 25, PaginationStrategy.ITEM_OFFSET);
    private static final List<String> COLUMN_NAMES = List.of("NAME", "BASE_PATH");
    private static final long serialVersionUID = -5436168166101826043L;

}
