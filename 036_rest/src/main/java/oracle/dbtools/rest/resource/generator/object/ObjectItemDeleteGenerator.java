/*
 * Runs a delete action on one item of a tabular object and reports how many rows were removed.
 * service derives delete metadata from stmts.deleteItem and binds it against the request. It
 * executes the call and commits unless the request carries the sessionless transaction id
 * attribute. It then writes a JSON object whose rowsDeleted property is the first affected-row
 * count. Integrity constraint violations go to their own handler, and any other failure goes to
 * the shared generator error handler.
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

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named(value = "object/action;type=delete")
public class ObjectItemDeleteGenerator implements ResourceGenerator {

    private final Connection conn;
    private final JDBCResources jdbc;
    /**
     * Creates the JSON writer for the response body. The local variable in service shadows this
     * field, hence the explicit this.json there.
     */
    private final JSONStreams json;
    private final ObjectStatements stmts;

    @Inject
    ObjectItemDeleteGenerator(final Connection conn,
                              final JDBCResources jdbc,
                              final JSONStreams json,
                              final ObjectStatements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.json = json;
        this.stmts = stmts;
    }

    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException {
        // Non-tabular metadata is rejected before any statement is built.
        if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
            throw new IllegalArgumentException();
        }
        JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
        final ResourceGeneratorMetadata stmtMeta = stmts.deleteItem(objectMetadata);
        try (final BindableCall call = jdbc.call(stmtMeta, request)) {
            final BindableCallResults results = call.execute();
            // With a sessionless transaction id attribute present, the commit is skipped.
            if (request.getAttribute("x-ords-sessionless-transaction-id") == null){
              conn.commit();
            }
            // The content type is set before getWriter, since the servlet API ignores encoding
            // changes made after the writer is obtained.
            response.setContentType(ContentTypes.JSON.mediaType());
            final JSONWriter json = this.json.jsonWriter(response.getWriter());
            json.startObject();
            json.propertyName("rowsDeleted");
            // Reads the count of the first executed statement. Example: one matching row gives
            // {"rowsDeleted": 1}, and no match gives {"rowsDeleted": 0}.
            json.value(results.rowsAffected()[0]);
            json.endObject();
        } catch (SQLIntegrityConstraintViolationException e) {
            throw IntegrityConstraintViolations.handle(e);
        } catch (final Throwable t) {
            throw AutoRestGeneratorErrors.getInstance().handle(t);
        }
    }

}
