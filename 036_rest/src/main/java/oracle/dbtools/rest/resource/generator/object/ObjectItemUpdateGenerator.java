/*
 * Handles a JSON PUT on one item of a tabular object as an upsert. service requires a JSON content
 * type and the PUT method together. It checks the metadata type, derives upsert metadata from
 * stmts.upsertItem, and executes it bound to the request. It commits unless the request carries
 * the sessionless transaction id attribute, then forwards to the request's own absolute location.
 * Constraint violations go to their own handler, and every other failure goes to the shared
 * generator error handler.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named(value = "object/action;type=update")
public class ObjectItemUpdateGenerator implements ResourceGenerator {
    private final Connection conn;
    private final JDBCResources jdbc;
    private final ObjectStatements stmts;

    @Inject
    ObjectItemUpdateGenerator(final Connection conn,
                              final JDBCResources jdbc,
                              final ObjectStatements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
    }

    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException {
        final ContentType requestContentType = ContentType.contentType(request.getContentType());
        // Both conditions must hold, so a POST with a JSON body or a PUT with text/plain each get
        // a BadRequestException with no reason attached. A null parse result also fails here.
        if (!(requestContentType != null && requestContentType.matches(ContentTypes.JSON) &&
                HttpMethod.PUT.equals(request.getMethod()))) {
            throw new BadRequestException();
        }
        if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
            // Non-tabular metadata is rejected only after the request itself has passed the
            // checks.
            throw new IllegalArgumentException();
        }
        JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
        final ResourceGeneratorMetadata stmtMeta = stmts.upsertItem(objectMetadata);
        try (final BindableCall call = jdbc.call(stmtMeta, request)) {
            // The upsert result is discarded, and no response body is written.
            call.execute();
            // With a sessionless transaction id attribute present, the commit is skipped.
            if (request.getAttribute("x-ords-sessionless-transaction-id") == null){
              conn.commit();
            }
            final UriRequest uri = UriRequest.uriRequest(request);
            // Forwards to the request's own absolute location, the URI the item was addressed by.
            InternalHeaders.FORWARD.set(response, uri.getAbsoluteLocation());
        } catch (SQLIntegrityConstraintViolationException e) {
            // This catch precedes the Throwable catch, so constraint violations are not sent to
            // the general handler.
            throw IntegrityConstraintViolations.handle(e);
        } catch (final Throwable t) {
            throw AutoRestGeneratorErrors.getInstance().handle(t);
        }
    }

}
